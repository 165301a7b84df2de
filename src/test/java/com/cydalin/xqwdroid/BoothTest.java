/*
 * Drives GameActivity's level mode (preference mode 2) through its new-game dialog, toolbar and
 * menu. It checks how the stored score unlocks levels, the hint, retract and retry, how a level is
 * won or lost, and the next-level control. Each test starts from startBooth or GameTestBase.start.
 * It then reads the app's public fields, or reads BoardView's private pendingState by reflection
 * to see what the board will draw next. Where the engine cannot be made to play a given line,
 * spyEngine with hold set keeps its searches unsent, and engineSays or play supplies the replies.
 */
package com.cydalin.xqwdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;

import com.cydalin.chess.Notation;
import com.cydalin.chess.Position;
import com.cydalin.xqwdroid.quotes.Levels;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class BoothTest extends GameTestBase {
	/** Starts in the booth with the given score; the new-game dialog starts the typed level. */
	void startBooth(int score, String level) {
		// Mode 2 opens the new-game dialog with the level field already filled in. Its positive
		// button starts that level, so a null level keeps the prefilled value, which is the
		// highest unlocked level.
		start("init", true, "mode", 2, "score", score);
		if (level != null) {
			field().setText(level);
		}
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static EditText field() {
		return dialog().findViewById(R.id.edit_booth_level);
	}

	int storedScore() {
		// A result of -1 means no score has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt("score", -1);
	}

	/** The frame the board is to draw next. */
	@SuppressWarnings("unchecked")
	SearchState shown() throws ReflectiveOperationException {
		// pendingState is private to BoardView, so it is read by reflection. Its AtomicReference
		// holds the next frame to draw, and it is read here without waiting for a draw.
		Field field = BoardView.class.getDeclaredField("pendingState");
		field.setAccessible(true);
		return ((AtomicReference<SearchState>) field.get(activity.boardView)).get();
	}

	/** The move the board blinks, or "" when it shows no blinking move. */
	String blinking() throws ReflectiveOperationException {
		SearchState state = shown();
		// A blink of 0 means no move is blinking. Otherwise src and dst are joined into one move
		// and printed in ICCS, for example "h2e2".
		return state.blink == 0 ? "" : Notation.move2Str(Position.move(state.src, state.dst));
	}

	/** Both the booth menu's next item and the toolbar's next button. */
	boolean nextEnabled() {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		// Flag 4 of the toolbar's enabled array belongs to the button that button(4) presses. The
		// menu item's enabled state must agree with that flag.
		assertEquals(menu.findItem(R.id.menu_next).isEnabled(), activity.buttonSettings.enabled[4]);
		return activity.buttonSettings.enabled[4];
	}

	@Test
	public void newGameDialogStartsTheTypedLevelWithinTheUnlockedRange() {
		start("init", true, "score", 2);
		dialog().findViewById(R.id.mode_booth).performClick();
		// With score 2, levels 1 to 3 are unlocked, so the field offers 3 and the hint shows the
		// range. The typed 9 is cut back to 3, which is kept zero-based as boothLevel 2.
		assertEquals("3", field().getText().toString());
		assertEquals("1-3", field().getHint().toString());
		field().setText("9");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, activity.boothLevel);
		assertEquals("第3关", toast());
		// The board must hold the third level's FEN, compared by position key.
		Position level = new Position();
		level.loadFen(Levels.names[2]);
		assertEquals(level.key, activity.board.key);
		menu(R.id.menu_newgame);
		// An empty field falls back to the first level, boothLevel 0.
		field().setText("");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.boothLevel);
		assertEquals("第1关", toast());
	}

	@Test
	public void hintIsRefusedInTheFirstMinuteAndWhileThinkingThenBlinksTheMove() throws Exception {
		startBooth(0, null);
		// A hint is refused until a minute has passed since lastRetractTime. Nothing is sent to
		// the engine, so engineThinking stays 0.
		menu(R.id.menu_hint);
		assertEquals("您只思考了不到一分钟时间，请再多想想吧", toast());
		assertEquals(0, activity.engineThinking);
		activity.lastRetractTime -= 60000; // as a minute passing would
		menu(R.id.menu_hint);
		// This second request arrives while the first hint search runs, so it is refused.
		menu(R.id.menu_hint);
		assertEquals("电脑正在思考中，请勿打扰", toast());
		waitEngine();
		assertEquals("h2e2", blinking());
		// Toolbar button 2 asks for the hint again. engineThinking becomes 2 and the blink clears
		// until the search answers. A hint never plays its move, so moveCount stays at 1.
		button(2);
		assertEquals(2, activity.engineThinking);
		assertEquals("", blinking());
		waitEngine();
		assertEquals("h2e2", blinking());
		assertEquals(1, activity.board.moveCount);
	}

	@Test
	public void aHintWhileInCheckBlinksTheMoveAndKeepsTheKingShown() throws Exception {
		startBooth(2, "3");
		// With hold set, the engine's searches stay unsent and play supplies the replies. The line
		// ends with the pawn on d3 checking the red king on d2.
		spyEngine();
		hold = true;
		play("d2d1", "c6c5", "d1d2", "c5c4", "d2d1", "c4c3", "d1d2", "c3d3");
		activity.lastRetractTime -= 60000;
		menu(R.id.menu_hint);
		engineSays("bestmove d2e2");
		assertEquals("d2e2", blinking());
		// Draws one blink frame as the render thread does; the checked king must be in it.
		SearchState state = shown();
		Method piece = BoardView.class.getDeclaredMethod("getPieceBitmap", int.class, int.class);
		Method draw = BoardView.class.getDeclaredMethod("drawBoard", Canvas.class, SearchState.class);
		piece.setAccessible(true);
		draw.setAccessible(true);
		// Fetches the king's bitmap at its display square through the private getPieceBitmap, the
		// same call drawBoard is expected to make for that square.
		Object king = piece.invoke(activity.boardView, state.kingPiece,
			activity.boardView.toDisplayIndex(state.kingSquare));
		List<Bitmap> drawn = new ArrayList<>();
		// This Canvas only records each bitmap that reaches the drawBitmap(Bitmap, float, float,
		// Paint) overload, instead of drawing it.
		draw.invoke(activity.boardView, new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		}, state);
		assertTrue(drawn.contains(king));
	}

	@Test
	public void retractTakesBackBothMovesAndRetryRestartsTheLevel() {
		startBooth(0, null);
		// Playing a3a4 and the engine's reply bring moveCount from 1 at the start to 3, and
		// retract then takes back both moves.
		move("a3a4");
		waitEngine();
		assertEquals(3, activity.board.moveCount);
		menu(R.id.menu_retract);
		assertEquals(1, activity.board.moveCount);
		move("a3a4");
		// Clearing the earlier toasts makes sure the level toast asserted below comes from the
		// restart.
		ShadowToast.reset();
		button(3); // while the engine thinks
		waitEngine();
		// Button 3 restarts the level even in mid-search. The late reply is not played and the
		// level toast appears again.
		assertEquals(1, activity.board.moveCount);
		assertEquals("第1关", toast());
		move("a3a4");
		ShadowToast.reset();
		menu(R.id.menu_retry);
		waitEngine();
		assertEquals(1, activity.board.moveCount);
		assertEquals("第1关", toast());
	}

	@Test
	public void clearingTheHighestLevelRaisesTheScoreAndOffersTheNext() {
		startBooth(0, null);
		// h2e2 clears the first level. Because that was the highest unlocked level, the stored
		// score rises from 0 to 1.
		move("h2e2");
		assertEquals(1, storedScore());
		assertEquals("祝贺你过关！\n是否进入下一关？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, activity.boothLevel);
		assertEquals("第2关", toast());
		menu(R.id.menu_newgame);
		// A score of 1 prefills level 2.
		assertEquals("2", field().getText().toString());
		field().setText("1");
		press(DialogInterface.BUTTON_POSITIVE);
		move("h2e2");
		// Clearing level 1 again still offers the next level, but the score stays at 1.
		assertEquals(1, activity.score);
		assertEquals("祝贺你过关！\n是否进入下一关？", message());
	}

	@Test
	public void clearingTheLastLevelOffersNoNextLevel() throws Exception {
		// A score of LEVELS_COUNT - 1 unlocks the last level, so that level is the one prefilled.
		startBooth(Levels.LEVELS_COUNT - 1, null);
		// Plays the hinted moves: the last level is a mate in three.
		for (int i = 0; i < 3 && activity.gameResult == 0; i ++) {
			// Each pass moves lastRetractTime back so the hint is allowed, plays the blinking
			// move, and waits for the reply. The loop stops early once gameResult is set.
			activity.lastRetractTime -= 60000;
			menu(R.id.menu_hint);
			waitEngine();
			move(blinking());
			waitEngine();
		}
		// gameResult 1 is the player's win. With no level left, no dialog appears, the score
		// reaches LEVELS_COUNT and next stays disabled.
		assertEquals(1, activity.gameResult);
		assertEquals("祝贺你闯过所有关卡！", toast());
		assertFalse(dialog().isShowing());
		assertEquals(Levels.LEVELS_COUNT, storedScore());
		assertFalse(nextEnabled());
	}

	/** Plays the player's and the engine's moves in turn, the engine's fed as its replies. */
	void play(String... moves) {
		// Moves come in pairs with the engine's reply at each odd index, so the array must have
		// even length or moves[i + 1] runs past its end.
		for (int i = 0; i < moves.length; i += 2) {
			move(moves[i]);
			// With hold set, the app's go line is not sent, so this reply is the only answer.
			// waitEngine then returns once engineThinking is back at 0.
			engineSays("bestmove " + moves[i + 1]);
			waitEngine();
		}
	}

	@Test
	public void aDrawnRepetitionFailsTheLevelAndAWonOnePassesIt() throws Exception {
		startBooth(2, "1");
		// fairy-stockfish never repeats on demand: its searches are held back and answered with
		// these replies, posted as its reader thread posts engine lines.
		spyEngine();
		hold = true;
		// Six rounds of the same back-and-forth repeat the position until the game is drawn, and
		// in this mode a draw fails the level.
		play("d0d1", "e9e8", "d1d0", "e8e9", "d0d1", "e9e8", "d1d0", "e8e9", "d0d1", "e9e8",
			"d1d0", "e8e9");
		assertEquals("请再接再厉！\n是否再试一次？", message());
		ShadowToast.reset();
		press(DialogInterface.BUTTON_POSITIVE);
		// Trying again restarts level 1, with moveCount 1 and gameResult 0.
		assertEquals(1, activity.board.moveCount);
		assertEquals(0, activity.gameResult);
		assertEquals("第1关", toast());
		// On level 3, the highest unlocked, the engine's pawn checks the red king back and forth.
		menu(R.id.menu_newgame);
		field().setText("3");
		press(DialogInterface.BUTTON_POSITIVE);
		play("d2d1", "c6c5", "d1d2", "c5c4", "d2d1", "c4c3", "d1d2", "c3d3", "d2e2", "d3e3",
			"e2d2", "e3d3", "d2e2", "d3e3", "e2d2", "e3d3", "d2e2", "d3e3", "e2d2", "e3d3");
		// The engine's repeated checks end the game in the player's favour. On level 3 with score
		// 2, that win raises the stored score to 3.
		assertEquals(3, storedScore());
		assertEquals("祝贺你过关！\n是否进入下一关？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, activity.boothLevel);
		assertEquals("第4关", toast());
	}

	@Test
	public void nextLevelIsEnabledOnlyWhenUnlocked() {
		startBooth(2, "1");
		// With score 2, levels up to index 2 are unlocked, so next is enabled at index 0 and index
		// 1.
		assertTrue(nextEnabled());
		button(4);
		assertEquals("第2关", toast());
		assertTrue(nextEnabled());
		menu(R.id.menu_next);
		assertEquals("第3关", toast());
		assertFalse(nextEnabled());
		// Neither the toolbar button nor the menu item moves past the highest unlocked level,
		// index 2.
		button(4);
		menu(R.id.menu_next);
		assertEquals(2, activity.boothLevel);
	}
}
