/*
 * Plays free games against the engine through GameActivity's new-game dialog, board touches,
 * toolbar and menu. It covers the dialog's mode, level and handicap choices, legal-move checks,
 * the commands sent to the engine, retract, draw offers, resignation and each way a game ends.
 * Positions are set up with load, which puts a FEN on the board and calls resetGame. The
 * activity's private SoundPool is read by reflection to tell which sound played. Tests that must
 * control the engine wrap its writer with spyEngine and, with hold set, release or answer the held
 * search themselves.
 */
package com.cydalin.xqwdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.cydalin.chess.Notation;
import com.cydalin.chess.Position;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

public class FreePlayTest extends GameTestBase {
	/**
	 * This is the first handicap's FEN, the position the engine is told about in a game without a
	 * handicap.
	 */
	static final String START = Position.BOOK_NAMES[0];

	/** Starts free play through the new-game dialog: mode radio button, level, handicap, "开始". */
	void newGame(int mode, int level, int handicap) {
		// The dialog is kept in d because a level warning opens a newer dialog, which dialog()
		// would return instead. The start button must still be pressed on this dialog.
		AlertDialog d = dialog();
		d.findViewById(mode).performClick();
		((Spinner) d.findViewById(R.id.spinner_handicap)).setSelection(handicap);
		((Spinner) d.findViewById(R.id.spinner_level)).setSelection(level);
		// Runs the spinners' selection listeners, which is where a high level shows its warning.
		idle();
		// The level spinner warns from index 5 on.
		if (level > 4) {
			assertTrue(message().startsWith("专业以上级别"));
			press(DialogInterface.BUTTON_POSITIVE);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Field field(String name) throws Exception {
		Field f = GameActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Returns true once the activity's SoundPool, read from its private field, has played the
	 * given raw resource.
	 */
	boolean played(int sound) throws Exception {
		return shadowOf((SoundPool) field("soundPool").get(activity)).wasResourcePlayed(sound);
	}

	void load(String fen) {
		activity.board.loadFen(fen);
		activity.resetGame();
	}

	@Test
	public void newGameDialogStartsBlackAndEditModes() {
		start("init", true);
		newGame(R.id.mode_black, 1, 0);
		// Playing black flips the board and lets the engine move first. After its reply, moveCount
		// is 2 and side is 1, so black is to move.
		assertEquals(1, activity.level);
		assertTrue(activity.boardView.boardFlipped);
		waitEngine();
		assertEquals(2, activity.board.moveCount);
		assertEquals(1, activity.board.side);
		menu(R.id.menu_newgame);
		newGame(R.id.mode_edit, 0, 0);
		// In edit mode the player moves both sides and no search starts.
		assertFalse(activity.boardView.boardFlipped);
		move("h2e2");
		move("h9g7");
		assertEquals(3, activity.board.moveCount);
		assertEquals(0, activity.engineThinking);
	}

	@Test
	public void eachHandicapStartsItsPosition() {
		start("init", true);
		for (int i = 0; i < Position.BOOK_NAMES.length; i ++) {
			menu(R.id.menu_newgame);
			newGame(R.id.mode_red, 0, i);
			Position p = new Position();
			p.loadFen(Position.BOOK_NAMES[i]);
			// Each handicap index must set up the position of the BOOK_NAMES FEN at that index.
			assertArrayEquals(p.squares, activity.board.squares);
		}
	}

	@Test
	public void levelsFromFiveAndSevenAreWarned() {
		start("init", true);
		newGame(R.id.mode_red, 7, 0);
		// Level 7 passes the first warning inside newGame and then shows a second warning.
		assertTrue(message().startsWith("特级大师可能思考时间较长"));
	}

	@Test
	public void touchSelectsAndPlaysLegalMovesOnly() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		// h2i5 is not legal. Touching h2 selects the piece with a click sound, and the i5 touch
		// plays nothing. The piece stays selected, so touching e2 next plays h2e2.
		move("h2i5");
		assertTrue(played(R.raw.click));
		assertEquals(1, activity.board.moveCount);
		touch(Position.dst(Notation.str2Move("h2e2")));
		// The engine may have answered already, so the player's move is checked, not the count.
		assertEquals(Notation.str2Move("h2e2"), activity.board.moves[1]);
		waitEngine();
		// The red king is on e0 and a black rook on e2. Moving to d0 would face the black king on
		// the open d-file, and e1 stays on the rook's file, so both steps play the illegal sound.
		load("3k5/9/9/9/9/9/9/4r4/9/4K4 w");
		move("e0d0");
		move("e0e1");
		assertTrue(played(R.raw.illegal));
		assertEquals(1, activity.board.moveCount);
	}

	@Test
	public void engineGetsPositionAndBudgetThenReplies() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		spyEngine();
		hold = true;
		move("h2e2");
		// The position is sent as the start FEN plus the moves played. Level 0 allows a budget of
		// 216 nodes.
		assertEquals("position fen " + START + " moves h2e2", sent.get(sent.size() - 2));
		assertEquals("go nodes 216", sent.get(sent.size() - 1));
		// Once a held search has lasted half a second, the thinking indicator shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, activity.thinkingView.getVisibility());
		// Sends the held go line through the unwrapped writer, so the engine answers now.
		engine.println("go nodes 216");
		engine.flush();
		waitEngine();
		assertEquals(View.GONE, activity.thinkingView.getVisibility());
		assertEquals(3, activity.board.moveCount);
		assertEquals(0, activity.board.side);
	}

	@Test
	public void retractTakesBackBothMovesAndDropsARunningSearch() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		spyEngine();
		move("h2e2");
		waitEngine();
		menu(R.id.menu_retract);
		assertEquals(1, activity.board.moveCount);
		hold = true;
		move("h2e2");
		// Toolbar button 1 retracts during a search: it sends stop and takes the board back.
		button(1);
		assertEquals("stop", sent.get(sent.size() - 1));
		assertEquals(1, activity.board.moveCount);
		// The released search still answers, but its reply is dropped and moveCount stays at 1.
		engine.println("go nodes 216");
		engine.flush();
		waitEngine();
		assertEquals(1, activity.board.moveCount);
	}

	@Test
	public void drawOfferCancelAndAgreement() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		spyEngine();
		hold = true;
		menu(R.id.menu_draw);
		// The first press records an offer and asks for a move, the second cancels it, and the
		// third records it again.
		assertTrue(toast().startsWith("请走一着棋"));
		menu(R.id.menu_draw);
		assertEquals("取消提和", toast());
		menu(R.id.menu_draw);
		move("h2e2");
		// A pending offer adds draw to the go line. The engine's reply with draw then ends the
		// game with gameResult 2.
		assertEquals("go draw nodes 216", sent.get(sent.size() - 1));
		engineSays("bestmove h9g7 draw");
		assertEquals(2, activity.gameResult);
		assertEquals("双方议和。\n是否再来一局？", message());
	}

	@Test
	public void engineOffersDrawAndResigns() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		spyEngine();
		hold = true;
		move("h2e2");
		// A draw reply without the player's offer opens the engine's offer dialog. After its
		// positive button the game goes on with the engine's move played, and the draw menu then
		// ends it as a draw at once.
		engineSays("bestmove h9g7 draw");
		assertEquals("电脑提和", shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, activity.board.moveCount);
		menu(R.id.menu_draw);
		assertEquals("双方议和。\n是否再来一局？", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		menu(R.id.menu_newgame);
		newGame(R.id.mode_red, 0, 0);
		move("h2e2");
		// An engine reply with resign gives gameResult 1, a win for the player.
		engineSays("bestmove h9g7 resign");
		assertEquals(1, activity.gameResult);
		assertTrue(message().startsWith("电脑认输，祝贺你取得胜利！"));
	}

	@Test
	public void resignAfterConfirm() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		menu(R.id.menu_resign);
		assertEquals("真的要认输吗？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		// gameResult 3 is the player's resignation, and it plays the loss sound.
		assertEquals(3, activity.gameResult);
		assertEquals("请再接再厉！\n是否再来一局？", message());
		assertTrue(played(R.raw.loss));
	}

	@Test
	public void gameEndsShowMessageSoundAndGameOverDialog() throws Exception {
		start("init", true);
		newGame(R.id.mode_red, 0, 0);
		load("4k4/R8/1R7/9/9/9/9/9/9/3K5 w");
		// b7b9 mates, so the win message and the win sound follow.
		move("b7b9");
		assertEquals("祝贺你取得胜利！\n是否再来一局？", message());
		assertTrue(played(R.raw.win));
		press(DialogInterface.BUTTON_POSITIVE);
		newGame(R.id.mode_edit, 0, 0);
		// Red checks with every move: the thirteenth move repeats the position a fourth time.
		load("4k4/9/9/9/9/9/9/9/9/3K4R w");
		move("i0i9");
		for (int i = 0; activity.gameResult == 0; i ++) {
			move(new String[] {"e9e8", "i9i8", "e8e9", "i8i9"}[i % 4]);
		}
		// The start counts as 1, so thirteen moves give moveCount 14, and the side that checks on
		// every move loses.
		assertEquals(14, activity.board.moveCount);
		assertEquals("长打作负，请不要气馁！\n是否再来一局？", message());
		assertTrue(played(R.raw.loss));
		press(DialogInterface.BUTTON_NEGATIVE);
		// Only a red advisor and a black pawn on e1 remain. Taking the pawn with d0e1 leaves
		// neither side an attacking piece, which is a draw.
		load("4k4/9/9/9/9/9/9/9/4p4/3AK4 w");
		move("d0e1");
		assertEquals("双方都没有进攻棋子了，辛苦了！\n是否再来一局？", message());
		assertTrue(played(R.raw.draw));
	}

	@Test
	public void withoutGameOverAlertsOnlyTheToastShows() {
		StringBuilder moves = new StringBuilder();
		// Builds a saved movelist of 100 knight moves that never capture.
		for (int i = 0; i < 100; i ++) {
			moves.append(new String[] {"h0g2 ", "h9g7 ", "g2h0 ", "g7h9 "}[i % 4]);
		}
		// A saved game of 100 moves without capture; one more move passes the natural limit.
		start("init", true, "mode", 3, "gameover_alert", false, "movelist", moves.toString());
		move("c3c4");
		// With gameover_alert false, only a toast reports the result and no dialog opens.
		assertEquals("超过自然限着作和，辛苦了！", toast());
		load(START);
		for (int i = 0; activity.gameResult == 0; i ++) {
			move(new String[] {"h0g2", "h9g7", "g2h0", "g7h9"}[i % 4]);
		}
		// Twelve knight moves from the start repeat the position until the game is drawn, and
		// moveCount counts the start as 1.
		assertEquals(13, activity.board.moveCount);
		assertEquals("双方不变作和，辛苦了！", toast());
		assertNull(dialog());
	}
}
