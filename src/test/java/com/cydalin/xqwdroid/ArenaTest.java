package com.cydalin.xqwdroid;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MenuItem;
import android.widget.EditText;

import com.cydalin.chess.Notation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import stubs.UserCenterServer;
import stubs.UserCenterServer.User;

/** The arena against the server stand-in, through GameActivity. */
public class ArenaTest extends GameTestBase {

	@Before
	public void server() {
		UserCenterServer.start();
		UserCenterServer.reset();
	}

	/** Waits until the replies to the requests sent (and those they lead to) are handled. */
	static void reply() {
		// One reply can start further requests, so this waits until no progress dialog shows at
		// all.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
			.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Fills the login dialog shown (password secret1), confirms it and waits for the reply. */
	static void login(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.login_username)).setText(name);
		((EditText) d.findViewById(R.id.login_password)).setText("secret1");
		d.findViewById(R.id.login_confirm).performClick();
		reply();
	}

	static User user(int netWins) {
		User u = UserCenterServer.addUser("tester", "secret1");
		u.netWins = netWins;
		return u;
	}

	/** Starts with the arena left open, records the lines sent to the engine, logs in. */
	void enter(boolean autoSelect) throws Exception {
		start("init", true, "arena_mode", true, "auto_select", autoSelect);
		// Set before login, so the engine lines of the first match are caught.
		spyEngine();
		login("tester");
		waitEngine();
	}

	/** Picks the item from the menu as prepared; returns the title it showed. */
	String pick(int id) {
		// Prepared anew each time, since titles follow the game state, 放弃 during a match and 下一场
		// after it.
		RoboMenu m = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(m);
		MenuItem item = m.findItem(id);
		activity.onOptionsItemSelected(item);
		idle();
		return item.getTitle().toString();
	}

	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	/** Plays h2e2 and waits for the engine's answer. */
	void move() {
		move("h2e2");
		waitEngine();
	}

	/** Confirms the question shown, then waits for the server. */
	static void confirm() {
		press(BUTTON_POSITIVE);
		reply();
	}

	@Test
	public void entersFromNewGameDialog() {
		User u = UserCenterServer.addUser("关羽迷", "secret1");
		u.netWins = 5;
		u.points = 1300;
		u.played = 1;
		start("init", true);
		// The negative button of the new-game dialog enters the arena and shows the login dialog.
		press(BUTTON_NEGATIVE);
		login("关羽迷");
		assertEquals("关羽迷(1300)", activity.boardView.statusMiddle);
		assertEquals("排名第1名", activity.boardView.statusBottom);
		assertEquals("选择对手", title());
		// With 5 net wins the list holds three opponents.
		assertEquals(3, shadowOf(dialog()).getItems().length);
	}

	/** The legal moves of a suspended match are replayed; the player takes the side to move. */
	@Test
	public void resumesSuspendedMatchAtStart() throws Exception {
		User u = user(4);
		u.match = 2;
		u.moves = "h2e2 h9g7 h2h9 b0c2";
		// h2h9 starts from the square h2e2 emptied and is dropped, so three moves give moveCount 4
		// and black to move.
		enter(false);
		assertEquals("张飞(1350)", activity.boardView.statusTop);
		assertEquals(4, activity.board.moveCount);
		assertTrue(activity.boardView.boardFlipped);
		assertEquals("上次保存的棋局，现在轮到黑走", toast());
	}

	@Test
	public void cancelledLoginAtStartLeavesArena() {
		start("init", true, "arena_mode", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_cancel).performClick();
		idle();
		// Without a login the arena is left for the new-game dialog.
		assertTrue(toast().startsWith("您必须用") && toast().contains("帐号登录"));
		assertEquals("开始", dialog().getButton(BUTTON_POSITIVE).getText().toString());
	}

	/** Net wins 7: opponent 3 (甘宁) at once, player black, the engine at 512 nodes moves first. */
	@Test
	public void autoSelectStartsStrongestOpponent() throws Exception {
		User u = user(7);
		enter(true);
		assertEquals(3, u.match);
		assertEquals("甘宁(1400)", activity.boardView.statusTop);
		assertTrue(sent.contains("setoption randomness large"));
		assertTrue(sent.contains("go nodes 512"));
		assertEquals(2, activity.board.moveCount);
	}

	/** A mate goes to the server: new points and rank, the first-win bonus, the next match. */
	@Test
	public void winIsSubmittedAndNextMatchStarts() throws Exception {
		User u = user(0);
		enter(true);
		// Loaded straight onto the board; a0a9 mates with the rook on b8 guarding rank 8.
		activity.board.loadFen("4k4/1R7/9/9/9/9/9/9/9/R2K5 w");
		move("a0a9");
		reply();
		// With 0 net wins the opponent is 太史慈, and the first win over him adds 30 points.
		assertEquals("您首次挑战太史慈成功，获得30分的奖励", toast());
		assertEquals("tester(" + u.points + ")", activity.boardView.statusMiddle);
		assertEquals("排名第1名", activity.boardView.statusBottom);
		assertEquals("祝贺你取得胜利！\n是否开始下一场对局？", message());
		confirm();
		waitEngine();
		// The next match starts afresh, and the engine has already made its first move.
		assertEquals(0, activity.gameResult);
		assertEquals(2, activity.board.moveCount);
	}

	/** A refused result: retry submits it again; skip goes on to the game-over question. */
	@Test
	public void failedSubmissionRetriesOrSkips() throws Exception {
		User u = user(2);
		enter(true);
		// The server refuses any result while match is -1.
		u.match = -1;
		// Confirming this action leads to a submission the server refuses.
		activity.onMenuAction(3);
		confirm();
		AlertDialog first = dialog();
		assertTrue(message().startsWith("比赛结果提交失败，是否尝试再次提交？"));
		confirm();
		// Retrying shows a new dialog for the second refusal.
		assertNotSame(first, dialog());
		press(BUTTON_NEGATIVE);
		assertEquals("请再接再厉！\n是否开始下一场对局？", message());
		// Skipping leaves the record unchanged.
		assertEquals(2, u.netWins);
	}

	/** Below opponent 6 a retract is taken back here, and not again within 10 s. */
	@Test
	public void retractsHereBelowOpponentSix() throws Exception {
		User u = user(0);
		enter(true);
		move();
		// Both the player's move and the engine's reply are taken back, and no free retract is
		// used.
		activity.onMenuAction(1);
		assertEquals(1, activity.board.moveCount);
		assertEquals(3, u.freeRetracts);
		move();
		activity.onMenuAction(1);
		// A second retract within 10 s is refused, and the board keeps its three plies.
		assertEquals("您悔棋太频繁了,请三思而后行。", toast());
		assertEquals(3, activity.board.moveCount);
	}

	/** Not twice in 10 s; from opponent 6 the server gives a free one, charges, then refuses. */
	@Test
	public void retractsGoThroughServerFromOpponentSix() throws Exception {
		User u = user(12);
		u.freeRetracts = 1;
		u.balance = 100;
		enter(true);
		move();
		activity.onMenuAction(1);
		reply();
		assertEquals("您还有 0 次悔棋可用", toast());
		move();
		activity.onMenuAction(1);
		assertEquals("您悔棋太频繁了,请三思而后行。", toast());
		// Clearing the time lifts the 10 s wait.
		activity.lastRetractTime = 0;
		activity.onMenuAction(1);
		reply();
		// balance counts cents: 100 is 1.00.
		assertEquals("本次悔棋花费 1.00 元", toast());
		assertEquals(1, activity.board.moveCount);
		move();
		activity.lastRetractTime = 0;
		activity.onMenuAction(1);
		reply();
		// The balance is now 0, so the retract is refused.
		assertTrue(toast().startsWith("您的帐户余额不足1.00元"));
		assertEquals(3, activity.board.moveCount);
	}

	@Test
	public void accountCardShowsRecord() throws Exception {
		User u = user(48);
		u.points = 1500;
		u.played = 1;
		u.balance = 1234;
		u.freeRetracts = 2;
		enter(false);
		press(BUTTON_NEGATIVE);
		menu(R.id.menu_account);
		reply();
		assertEquals("tester的参赛证", title());
		// balance 1234 shows as 12.34.
		assertEquals("净胜 48+ 场，等级分：1500，排名第1名；\n\n还有 2 次免费悔棋机会，账户余额是 12.34 元。",
			message());
	}

	/** 放弃 submits a loss; after it 下一场 plays the strongest unlocked opponent. */
	@Test
	public void abandonThenNextMatch() throws Exception {
		User u = user(5);
		enter(true);
		assertEquals("放弃", pick(R.id.menu_next));
		assertEquals("是否放弃这盘棋？", message());
		confirm();
		// The loss takes net wins from 5 to 4.
		assertEquals(4, u.netWins);
		press(BUTTON_NEGATIVE);
		assertEquals("下一场", pick(R.id.menu_next));
		reply();
		// With 4 net wins the next match is opponent 2.
		assertEquals(2, u.match);
		assertEquals(0, activity.gameResult);
	}

	/** During a match behind the abandon confirm, after one at once; a weaker one: random side. */
	@Test
	public void choosesAnotherOpponent() throws Exception {
		user(4);
		enter(true);
		menu(R.id.menu_select);
		assertEquals("必须先放弃这盘棋才能选择其他对手。是否放弃这盘棋？", message());
		press(BUTTON_POSITIVE);
		press(BUTTON_NEGATIVE);
		menu(R.id.menu_select);
		assertEquals("选择对手", title());
		shadowOf(dialog()).clickOnItem(0);
		// A fixed answer makes the random side repeatable; the engine moves first here.
		activity.random = new Random() {
			@Override
			public boolean nextBoolean() {
				return false;
			}
		};
		confirm();
		waitEngine();
		assertEquals("太史慈(1250)", activity.boardView.statusTop);
		assertEquals(2, activity.board.moveCount);
	}

	/** Main menu: 中断 suspends the match with its moves (retried once refused), new-game dialog. */
	@Test
	public void mainMenuSuspendsMatch() throws Exception {
		User u = user(0);
		enter(true);
		move();
		// The first suspension is refused; match 0 below lets the retry through.
		u.match = -1;
		menu(R.id.menu_newgame);
		assertTrue(message().endsWith("是否中断比赛？"));
		confirm();
		assertTrue(message().startsWith("比赛结果提交失败"));
		u.match = 0;
		confirm();
		// Moves go to the server as ICCS text joined by spaces.
		assertEquals("h2e2 " + Notation.move2Str(activity.board.moves[2]), u.moves);
		assertEquals("开始", dialog().getButton(BUTTON_POSITIVE).getText().toString());
	}

	/** Quit during a match: a refused suspension may be left, and the app quits. */
	@Test
	public void quitLeavesRefusedSuspension() throws Exception {
		User u = user(0);
		enter(true);
		u.match = -1;
		// Back, then the positive button, asks to quit during the match.
		activity.onBackPressed();
		press(BUTTON_POSITIVE);
		confirm();
		assertTrue(message().startsWith("比赛结果提交失败"));
		// Leaving the refused suspension still lets the app finish.
		press(BUTTON_NEGATIVE);
		waitFor(activity::isFinishing);
	}
}
