/*
 * Runs a Chinese chess game against an engine program that runs as a child process. onCreate
 * copies the engine binary and an opening book from the assets into the app's files directory and
 * starts the engine. It then sends line commands such as "ucci", "position fen … moves …", "go
 * nodes N", "stop" and "quit" through a PrintWriter, while an EngineReaderThread reads the
 * replies. Each move passes through makeMove, which checks for mate, repetition, bare boards and
 * the move limit, then either ends the game or hands the turn to the engine. Per-game state
 * (board, gameResult, engineThinking, the draw flags) is shared by all of these methods. Settings
 * and the saved move list are read from shared preferences in onCreate and written back in
 * saveAndQuit.
 */
package com.cydalin.xqwdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AndroidException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jpcxc.util.Cpu;
import com.cydalin.chess.Notation;
import com.cydalin.chess.Position;
import com.cydalin.util.Streams;
import com.cydalin.xqwdroid.account.Credentials;
import com.cydalin.xqwdroid.quotes.Levels;
import com.cydalin.xqwdroid.quotes.Quotes;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

public class GameActivity extends Activity implements DialogHost {
	/**
	 * Indexed by opponentIndex in arena mode. Its 24 entries line up one for one with
	 * ARENA_THINK_LIMITS and ARENA_RANDOM_LEVELS, so the three arrays must keep the same length.
	 */
	static final String[] OPPONENT_NAMES = {
			"太史慈", "许褚", "张飞", "甘宁", "徐晃", "魏延", "黄盖", "张辽",
			"关羽", "程普", "曹仁", "赵云", "吕蒙", "贾诩", "法正", "鲁肃",
			"荀彧", "徐庶", "陆逊", "郭嘉", "庞统", "周瑜", "司马懿", "诸葛亮"};
	/**
	 * The order is an index contract with playSound: 0 click, 1 illegal, 2/3 move, 4/5 capture and
	 * 6/7 check, where the even index is the player's move and the odd one the engine's. 8/9/10
	 * are win/draw/loss, reached as 7 + gameResult.
	 */
	private static final int[] SOUND_IDS = new int[] {R.raw.click,
			R.raw.illegal, R.raw.move, R.raw.move2, R.raw.capture, R.raw.capture2,
			R.raw.check, R.raw.check2, R.raw.win, R.raw.draw, R.raw.loss};
	/**
	 * Indexed by gameMode, giving the board.side the engine plays. Mode 1 plays side 0 and modes 0
	 * and 2 play side 1. Mode 3's -1 never equals a side, so the engine never moves on its own
	 * there.
	 */
	private static final int[] ENGINE_SIDES = new int[] {1, 0, 1, -1};
	/**
	 * Indexed by Cpu.getFamily() and appended to the engine asset name; families 0 and 1 share the
	 * unsuffixed asset.
	 */
	private static final String[] ENGINE_SUFFIXES = {"", "", "_x86", "_mips"};
	/**
	 * Shift exponents for the arena node limit: opponent 0 searches 1 << 8 = 256 nodes, and the
	 * last searches 1 << 26 = 67,108,864.
	 */
	private static final int[] ARENA_THINK_LIMITS =
		{8, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 15, 16, 17, 18, 18, 19, 20, 21, 22, 23, 24, 25, 26};
	/**
	 * Indices into RANDOMNESS_NAMES, so the first opponent plays with "huge" randomness (4) and
	 * the last nine with "small" (1).
	 */
	private static final int[] ARENA_RANDOM_LEVELS =
		{4, 3, 2, 3, 2, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	private static final String[] RANDOMNESS_NAMES = {"tiny", "small", "medium", "large", "huge"};
	private static final int[] RADIO_BUTTON_IDS =
		{R.id.mode_red, R.id.mode_black, R.id.mode_booth, R.id.mode_edit};

	/**
	 * Scores are in hundredths: 1234 becomes "12.34", with the decimal separator of the default
	 * locale.
	 */
	static String formatScore(int score) {
		return String.format(Locale.getDefault(), "%.2f", score / 100.0);
	}

	private SoundPool soundPool;
	/**
	 * Filled by SoundPool.load in onCreate, one handle per entry of SOUND_IDS.
	 */
	private int[] soundIds = new int[SOUND_IDS.length];
	/**
	 * Set from the draw menu item. On the player's next move makeMove clears it and sets
	 * opponentOffersDraw, which makes startEngineSearch send "go draw".
	 */
	private boolean drawOffered;
	/**
	 * The engine's stdin. It is only assigned in onCreate after the process starts, so sendCommand
	 * must not run before then.
	 */
	private PrintWriter writer;

	Random random = new Random();
	Handler handler;
	/**
	 * One-element holder passed to DialogUtil.showFeedbackDialog; saveAndQuit stores email[0].
	 */
	String[] email = new String[1];
	Credentials account = new Credentials();
	SharedPreferences preferences;

	boolean arenaMode, statusBarShown, keepScreenOn, animationEnabled, soundEnabled;
	boolean allowResign, gameoverAlert, autoSelect;
	/**
	 * gameResult is 0 while playing, and 1 win, 2 draw or 3 loss from the player's side.
	 */
	int score, level, boothLevel, handicap, gameResult, gameMode, opponentIndex, netWins;
	/**
	 * engineThinking: 0 idle, 2 set for a hint search, 1 set by resetGame after a "stop", -1 after
	 * "quit". Any nonzero value blocks input in arena mode.
	 */
	int pressedButton = -1, selectedSquare, engineThinking, arenaPoints, opponentsBeaten;

	boolean opponentOffersDraw;
	/**
	 * lastRetractTime gates both arena retractions (10 s) and level-mode hints (60 s), and is also
	 * set when advancing a level.
	 */
	long engineStartTime = 0, lastRetractTime = 0;
	boolean isVip;

	Position board = new Position();
	BoardView boardView = null;
	View thinkingView;
	BoardSettings buttonSettings;

	/**
	 * isBusy treats any positive count as busy; showListener and dismissListener below are
	 * attached to the dialogs built here.
	 */
	int busyCount = 0;
	DialogInterface.OnShowListener showListener = new DialogShowCounter(this);
	DialogInterface.OnDismissListener dismissListener = new DialogDismissListener(this);

	/**
	 * Flushes after each line so the engine receives the command at once instead of when the
	 * buffer fills.
	 */
	private void sendCommand(String command) {
		writer.println(command);
		writer.flush();
	}

	/**
	 * Moves are stored from index 1. The list is left empty in level mode or once the game has
	 * ended, so a saved empty list makes onCreate open the new-game dialog.
	 */
	private String moveList() {
		StringBuilder s = new StringBuilder();
		if (gameMode != 2 && gameResult == 0) {
			for (int i = 1; i < board.moveCount; i ++) {
				s.append(Notation.move2Str(board.moves[i])).append(' ');
			}
		}
		return s.toString();
	}

	private boolean isBusy() {
		// In arena mode a running engine search also blocks menus and the back key.
		return busyCount > 0 || (arenaMode && engineThinking != 0);
	}

	private void playEngineMoveIfTurn() {
		if (board.side == ENGINE_SIDES[gameMode]) {
			new StartWaitRunnable(this).run();
		}
	}

	/**
	 * The neutral button leads to the main menu instead of quitting.
	 */
	private void confirmQuit() {
		getDialogBuilder().setTitle("象棋巫师")
			.setMessage("真的要退出吗？")
			.setPositiveButton("退出", new ResignOrNewGameListener(this))
			.setNeutralButton("主菜单", new ConfirmStartListener(this))
			.setNegativeButton("取消", null).show();
	}

	@Override
	public final Dialog getDialog() {
		// Every dialog is wired to the show/dismiss listeners so busyCount tracks it; tapping
		// outside cannot close it.
		Dialog dialog = new Dialog(this);
		dialog.setOnShowListener(showListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Used when onCreate cannot continue (screen too small, engine not started); onCreate returns
	 * right after, leaving boardView null.
	 */
	final void showWarning(String warning) {
		getDialogBuilder().setTitle("警告")
			.setMessage(warning)
			.setPositiveButton("退出", new DismissDialogListener(this))
			.setOnCancelListener(new CancelFinishListener(this)).show();
	}

	final void showConfirm(String message, Runnable yes, Runnable cancelled) {
		getDialogBuilder().setTitle("象棋巫师").setMessage(message)
			.setPositiveButton("确定", new RunnableClickListener(this, yes))
			.setNegativeButton("取消", new CloseDialogListener(this))
			.setOnCancelListener(new RunnableCancelListener(this, cancelled)).show();
	}

	final void showMessage(String message, String title) {
		getDialogBuilder().setTitle(title).setMessage(message)
			.setPositiveButton("确定", null).show();
	}

	final void showToast(String message, boolean longDuration) {
		Toast.makeText(this, message, longDuration ?
			Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * buttonSettings is rebuilt first because startMove reads it. Animation only happens when both
	 * the caller and the user setting allow it.
	 */
	final void updateBoardView(boolean animate) {
		updateButtonSettings();
		boardView.startMove(board, selectedSquare, 0, 0,
			animate && animationEnabled, buttonSettings);
	}

	final void showFullscreenPanel(boolean privacy, boolean backToTerms) {
		// One method serves both documents; privacy picks the layout and its back button.
		View view = LayoutInflater.from(this).inflate(privacy ?
			R.layout.privacy : R.layout.license, null);
		Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setOnShowListener(showListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setContentView(view);
		view.findViewById(privacy ? R.id.privacy_back : R.id.license_back)
			.setOnClickListener(new CloseDialogClickListener(this, dialog));
		dialog.setOnCancelListener(new ConditionalCancelListener(this, backToTerms));
		dialog.show();
	}

	/**
	 * Returns false for an illegal move, and also plays sound 1 when board.makeMove refuses the
	 * move. It returns true for every accepted move, including one that ends the game.
	 */
	final boolean makeMove(int move, boolean isBot) {
		if (!board.isLegal(move)) {
			return false;
		}
		if (!board.makeMove(move)) {
			playSound(1);
			return false;
		}
		if (!animationEnabled) {
			boardView.shuffleOffset(boardView.toDisplayIndex(Position.src(move)),
				boardView.toDisplayIndex(Position.dst(move)));
		}
		// Only the player's own move turns a pending draw offer into opponentOffersDraw; any
		// player move without an offer clears it.
		if (!isBot) {
			if (drawOffered) {
				drawOffered = false;
				opponentOffersDraw = true;
			} else {
				opponentOffersDraw = false;
			}
		}
		// Clears the selection before any redraw or endGame below.
		selectedSquare = 0;
		if (!board.isMate()) {
			// Walk back through the moves since the last capture, looking for a third repetition
			int index = board.moveCount - 1;
			boolean moverChecks = true;
			boolean opponentChecks = true;
			boolean opponentMove = false;
			int repsLeft = 3;
			int repStatus;
			while (true) {
				if (board.moves[index] <= 0 || board.captures[index] != 0) {
					repStatus = 0;
					break;
				}
				if (opponentMove) {
					opponentChecks = opponentChecks && board.checks[index];
					// Only positions after the opponent's moves are compared with the current key,
					// and the loop stops when repsLeft, which starts at 3, reaches zero.
					if (board.keys[index] == board.key && -- repsLeft == 0) {
						// Bit 2 is set if every opponent move in the window gave check and bit 4
						// if every mover move did. Both sides checking gives 7, neither gives 1.
						repStatus = 1 + (opponentChecks ? 2 : 0) + (moverChecks ? 4 : 0);
						break;
					}
				} else {
					moverChecks = moverChecks && board.checks[index];
				}
				opponentMove = !opponentMove;
				index --;
			}
			if (repStatus > 0) {
				int result = Position.repValue(repStatus);
				// In level mode the player passes only on a nonzero result in their favour; a draw
				// by repetition counts as a failure.
				if (gameMode == 2) {
					if (result != 0 && isBot != (result < 0)) {
						// Score only grows when the beaten level is the highest unlocked one, and
						// it stops at Levels.LEVELS_COUNT. It is committed at once so progress
						// survives a crash.
						if (boothLevel == score && score < Levels.LEVELS_COUNT) {
							score ++;
							preferences.edit().putInt("score", score).commit();
						}
						gameResult = 1;
						endGame(boothLevel == Levels.LEVELS_COUNT - 1 ?
							"祝贺你闯过所有关卡！" : "祝贺你过关！", true);
						return true;
					}
					gameResult = 3;
					endGame("请再接再厉！", true);
					return true;
				}
				if (result == 0) {
					gameResult = 2;
					endGame("双方不变作和，辛苦了！", true);
					return true;
				}
				// The engine having moved with a negative result, or the player having moved with
				// a positive one, is scored as the player's loss.
				if (isBot == (result < 0)) {
					gameResult = 3;
					endGame("长打作负，请不要气馁！", true);
				} else {
					gameResult = 1;
					endGame("长打作负，祝贺你取得胜利！", true);
				}
				return true;
			}
			// After a capture the board is scanned for any piece whose type in the low three bits
			// is above 2. If none is left, the game is drawn.
			if (board.lastCaptured()) {
				boolean hasAttackable = false;
				for (int sq = 0; sq < 256; sq ++) {
					if (Position.inBoard(sq) && (board.squares[sq] & 7) > 2) {
						hasAttackable = true;
						break;
					}
				}
				if (!hasAttackable) {
					gameResult = 2;
					endGame("双方都没有进攻棋子了，辛苦了！", true);
					return true;
				}
			} else if (board.moveCount > 100) {
				// Checks captures at moveCount-2 back to moveCount-100. Together with the last
				// move, which lastCaptured reported as no capture, this spans 100 moves without a
				// capture.
				boolean hasCapture = false;
				for (int i = 2; i <= 100; i ++) {
					if (board.captures[board.moveCount - i] > 0) {
						hasCapture = true;
						break;
					}
				}
				if (!hasCapture) {
					gameResult = 2;
					endGame("超过自然限着作和，辛苦了！", true);
					return true;
				}
			}
			updateBoardView(true);
			// Sound priority is check, then capture, then a plain move, with the engine's variant
			// one index higher.
			if (board.checks[board.moveCount - 1]) {
				playSound(isBot ? 7 : 6);
			} else if (board.lastCaptured()) {
				playSound(isBot ? 5 : 4);
			} else {
				playSound(isBot ? 3 : 2);
			}
			playEngineMoveIfTurn();
			return true;
		}
		// The mate branch: the side that just moved wins, and a player win in level mode advances
		// score by the same rule as above.
		if (gameMode == 2) {
			if (isBot) {
				gameResult = 3;
				endGame("请再接再厉！", true);
			} else {
				if (boothLevel == score && score < Levels.LEVELS_COUNT) {
					score ++;
					preferences.edit().putInt("score", score).commit();
				}
				gameResult = 1;
				endGame(boothLevel == Levels.LEVELS_COUNT - 1 ?
					"祝贺你闯过所有关卡！" : "祝贺你过关！", true);
			}
		} else {
			if (isBot) {
				gameResult = 3;
				endGame("请再接再厉！", true);
			} else {
				gameResult = 1;
				endGame("祝贺你取得胜利！", true);
			}
		}
		return true;
	}

	@Override
	public final AlertDialog.Builder getDialogBuilder() {
		return new GameDialogBuilder(this, this);
	}

	final void playSound(int index) {
		if (soundEnabled) {
			// Plays at full volume, priority 1, no loop, normal rate.
			soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
		}
	}

	/**
	 * The server gets 2 - gameResult: win 1, draw 0, loss -1.
	 */
	final void submitGameOver(String message) {
		DialogUtil.showLoginDialog(this, account,
			"gameover&opponent=" + opponentIndex + "&result=" + (2 - gameResult),
			new RankResultCallback(this, message),
			new SubmitFailedDialogRunnable(this, message), true);
	}

	/**
	 * gameResult must already be set, since the sound is 7 + gameResult: 1 gives 8 (win), 2 gives
	 * 9 (draw), 3 gives 10 (loss). Arena games are reported to the server instead of showing the
	 * local dialog.
	 */
	final void endGame(String message, boolean animate) {
		updateBoardView(animate);
		playSound(7 + gameResult); // Win, Draw, Loss
		if (arenaMode) {
			submitGameOver(message);
		} else {
			showGameOverDialog(message);
		}
	}

	final void setKeepScreenOn(boolean on) {
		keepScreenOn = on;
		// Passing the flag as the mask lets setFlags clear it when on is false.
		getWindow().setFlags(on ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	final void redraw() {
		updateBoardView(false);
	}

	/**
	 * Action codes come from onOptionsItemSelected and the toolbar, and everything is ignored
	 * while isBusy holds. 0 new game, 1 retract, 2 draw, 3 resign, 4 hint, 5 retry, 6 next, 7
	 * settings, 8 quote, 9 feedback, 10 about, 11 quit.
	 */
	final void onMenuAction(int action) {
		if (isBusy()) {
			return;
		}
		switch (action) {
		case 0:
			showStartMenu();
			break;
		case 1:
			if (!arenaMode) {
				undoMove();
				break;
			}
			if (gameResult != 0) {
				break;
			}
			// Arena retractions are limited to one per 10 s, and from opponent index 6 on a
			// non-VIP player goes through the "retract" login request instead.
			if (System.currentTimeMillis() < lastRetractTime + 10000) {
				showToast("您悔棋太频繁了,请三思而后行。", true);
				break;
			}
			if (opponentIndex >= 6 && !isVip) {
				DialogUtil.showLoginDialog(this, account, "retract",
					new PlayCostCallback(this), null, true);
				break;
			}
			lastRetractTime = System.currentTimeMillis();
			undoMove();
			break;
		case 2:
			// A three-way toggle: accept a pending draw, withdraw the player's offer, or make one
			// that is sent with the next move.
			if (opponentOffersDraw) {
				gameResult = 2;
				endGame("双方议和。", false);
			} else if (drawOffered) {
				drawOffered = false;
				showToast("取消提和", false);
			} else {
				drawOffered = true;
				showToast("请走一着棋，然后等待电脑接受或拒绝提和。" +
					"如果电脑拒绝提和，则不会理睬，而是继续走棋。", true);
			}
			break;
		case 3:
			showConfirm("真的要认输吗？", new ReconnectWaitRunnable(this), null);
			break;
		case 4:
			// Hints exist only in level mode for levels below 200, at least 60 s after
			// lastRetractTime, and only while the engine is idle. engineThinking = 2 marks the
			// search as a hint.
			if (gameMode == 2 && gameResult == 0 && boothLevel < 200) {
				if (System.currentTimeMillis() < lastRetractTime + 60000) {
					showToast("您只思考了不到一分钟时间，请再多想想吧", true);
					break;
				}
				if (engineThinking == 0) {
					engineThinking = 2;
					startEngineSearch();
				} else {
					showToast("电脑正在思考中，请勿打扰", false);
				}
			}
			break;
		case 5:
			restartGame();
			break;
		case 6:
			if (arenaMode) {
				// After a finished arena game this moves straight to the highest unlocked
				// opponent. During a game it asks before abandoning.
				if (gameResult != 0) {
					opponentIndex = maxOpponentIndex();
					newGameOnServer();
					break;
				}
				showConfirm("是否放弃这盘棋？", new AbandonGameRunnable(this), null);
				break;
			}
			// Moving to the next level resets lastRetractTime, so a hint on the new level needs
			// another 60 s.
			if (boothLevel < maxLevel()) {
				boothLevel ++;
				lastRetractTime = System.currentTimeMillis();
				restartGame();
			}
			break;
		case 7: {
			View view = LayoutInflater.from(this).inflate(R.layout.settings, null);
			final Spinner boardStyles = view.findViewById(R.id.settings_style);
			CheckBox highlight = view.findViewById(R.id.settings_highlight);
			CheckBox nightMode = view.findViewById(R.id.settings_night_mode);
			CheckBox showCaptures = view.findViewById(R.id.settings_show_captures);
			CheckBox showToolbar = view.findViewById(R.id.settings_show_toolbar);
			CheckBox statusBar = view.findViewById(R.id.settings_status_bar);
			CheckBox keepScreen = view.findViewById(R.id.settings_keep_screen);
			CheckBox animation = view.findViewById(R.id.settings_animation);
			CheckBox sound = view.findViewById(R.id.settings_sound);
			CheckBox allowResign = view.findViewById(R.id.settings_allow_resign);
			CheckBox gameOverAlert = view.findViewById(R.id.settings_gameover_alert);
			CheckBox autoSelect = view.findViewById(R.id.settings_auto_select);
			// The controls start from the current values; SettingsCancelListener receives every
			// control so the choices can be read when the dialog is cancelled.
			boardStyles.setSelection(boardView.pieceSet);
			highlight.setChecked(boardView.hoverEnabled);
			nightMode.setChecked(boardView.darkMode);
			showCaptures.setChecked(boardView.showCaptures);
			showToolbar.setChecked(boardView.toolbarVisible);
			statusBar.setChecked(statusBarShown);
			keepScreen.setChecked(keepScreenOn);
			animation.setChecked(animationEnabled);
			sound.setChecked(soundEnabled);
			allowResign.setChecked(this.allowResign);
			gameOverAlert.setChecked(gameoverAlert);
			autoSelect.setChecked(this.autoSelect);
			ScrollView scrollView = new ScrollView(this);
			scrollView.addView(view);
			getDialogBuilder().setView(scrollView).setTitle("设置")
				.setPositiveButton("返回", new CancelDialogClickListener(this))
				.setOnCancelListener(new SettingsCancelListener(this, highlight,
				nightMode, boardStyles, showCaptures, showToolbar, statusBar, keepScreen, animation, sound,
				allowResign, gameOverAlert, autoSelect)).show();
			break;
		}
		case 8:
			showMessage(Quotes.quotes[random.nextInt(Quotes.quotes.length)], "名言");
			break;
		case 9:
			DialogUtil.showFeedbackDialog(this, email);
			break;
		case 10: {
			View view = LayoutInflater.from(this).inflate(R.layout.about, null);
			Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setOnShowListener(showListener);
			dialog.setOnDismissListener(dismissListener);
			dialog.setContentView(view);
			// getPackageInfo throws NameNotFoundException, an AndroidException, which is rethrown
			// unchecked.
			try {
				((TextView) view.findViewById(R.id.about_appname)).setText("象棋巫师 Android\n Ver. " +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (AndroidException e) {
				throw new RuntimeException(e);
			}
			view.findViewById(R.id.about_license).setOnClickListener(new NewGameClickListener(this));
			view.findViewById(R.id.about_privacy).setOnClickListener(new ContinueGameClickListener(this));
			view.findViewById(R.id.about_feedback).setOnClickListener(new ShareClickListener(this));
			view.findViewById(R.id.about_back).setOnClickListener(new CancelDialogClickListener2(this, dialog));
			dialog.show();
			break;
		}
		case 11:
			confirmQuit();
			break;
		default:
			break;
		}
	}

	final void showGameOverDialog(String message) {
		// With the game still running or alerts turned off, only a non-empty message is shown, as
		// a toast.
		if (gameResult == 0 || !gameoverAlert) {
			if (message.length() > 0) {
				showToast(message, false);
			}
			return;
		}
		// The follow-up prompt depends on context: next arena match, another game, a retry after a
		// failed level, or the next level. Clearing the last level only gives a toast.
		if (arenaMode) {
			showConfirm(message + "\n是否开始下一场对局？", new RefreshRunnable(this), null);
			return;
		}
		if (gameMode != 2) {
			showConfirm(message + "\n是否再来一局？", new ShowBoardRunnable(this), null);
			return;
		}
		if (gameResult != 1) {
			showConfirm(message + "\n是否再试一次？", new StartGameRunnable(this), null);
			return;
		}
		if (boothLevel == Levels.LEVELS_COUNT - 1) {
			showToast(message, false);
			return;
		}
		showConfirm(message + "\n是否进入下一关？", new ClockTickTask(this), null);
	}

	final void loadGame(boolean silent) {
		// When silent, no runnable is passed for the failure case.
		DialogUtil.showLoginDialog(this, account, "load",
			new UserInfoCallback(this, silent),
			silent ? null : new LoginRequiredRunnable(this), false);
	}

	final String currentBookName() {
		// The starting FEN: level mode uses the level's entry, arena always uses handicap 0, and
		// other games use the chosen handicap. It feeds both board.loadFen and the engine's
		// "position fen".
		return gameMode == 2 ?
			Levels.names[boothLevel] : Position.BOOK_NAMES[arenaMode ? 0 : handicap];
	}

	final void confirmAbort(boolean newGame) {
		showConfirm("比赛过程将提交到象棋巫师用户中心，再次进入竞技场可继续比赛。是否中断比赛？",
			new EnableRunnable(this, newGame), null);
	}

	/**
	 * The highest playable level: score 0 gives 0, and a score equal to Levels.LEVELS_COUNT is
	 * capped at LEVELS_COUNT - 1.
	 */
	final int maxLevel() {
		return Math.min(score, Levels.LEVELS_COUNT - 1);
	}

	final void suspendGame(boolean newGame) {
		// The server request carries the current moves; moveList is empty after the game ends.
		DialogUtil.showLoginDialog(this, account, "suspend&opponent=" + opponentIndex +
			"&movelist=" + moveList(), new ExitOrResetCallback(this, newGame),
			new SubmitFailedPromptRunnable(this, newGame), true);
	}

	/**
	 * Two net wins unlock each opponent: 0–1 net wins give 0, 5 give 2. 48 or more, or a negative
	 * count, unlock all 24.
	 */
	final int maxOpponentIndex() {
		return netWins >= OPPONENT_NAMES.length * 2 || netWins < 0 ?
			OPPONENT_NAMES.length - 1 : netWins / 2;
	}

	final void showNewGameDialog(boolean cancelable) {
		// modeWrapper is a one-element mode shared by the radio listeners, the refresh runnable
		// and the start listener. buttons is filled before refresh.run because ModeViewsRunnable
		// holds that same array.
		final View view = LayoutInflater.from(this).inflate(R.layout.newgame, null);
		View levelLayout = view.findViewById(R.id.layout_level);
		View handicapLayout = view.findViewById(R.id.layout_handicap);
		View boothLayout = view.findViewById(R.id.layout_booth_level);
		EditText boothLevelInput = view.findViewById(R.id.edit_booth_level);
		final int modeWrapper[] = new int[1];
		final RadioButton[] buttons = new RadioButton[RADIO_BUTTON_IDS.length];
		Runnable refresh = new ModeViewsRunnable(this, modeWrapper, buttons,
			levelLayout, handicapLayout, boothLayout, boothLevelInput);
		for (int i = 0; i < RADIO_BUTTON_IDS.length; i ++) {
			buttons[i] = view.findViewById(RADIO_BUTTON_IDS[i]);
			buttons[i].setOnClickListener(new SelectOptionListener(this, modeWrapper, i, refresh));
		}
		modeWrapper[0] = gameMode;
		refresh.run();
		final Spinner level = view.findViewById(R.id.spinner_level);
		level.setSelection(this.level);
		level.setOnItemSelectedListener(new LevelWarningListener(this));
		final Spinner handicap = view.findViewById(R.id.spinner_handicap);
		handicap.setSelection(this.handicap);
		getDialogBuilder().setView(view).setTitle("象棋巫师")
			.setPositiveButton("开始", new NewGameDialogListener(this, modeWrapper,
			boothLevelInput, level, handicap))
			.setNegativeButton("竞技场",
			new ConfirmClickListener(this, cancelable)).setCancelable(cancelable).show();
	}

	final int getEloRating() {
		// 50 points per opponent: index 0 gives 1250 and index 23 gives 2400.
		return 1250 + opponentIndex * 50;
	}

	final void updateButtonSettings() {
		// Toolbar slots 1–4: 1 undo, 2 hint, 3 and 4 the action and last buttons, whose icons also
		// vary.
		buttonSettings = new BoardSettings(pressedButton);
		int actionIcon, lastIcon;
		boolean undoEnabled, hintEnabled, actionEnabled, lastEnabled;
		if (arenaMode) {
			// During an arena game undo needs a move to take back. Afterwards slot 4 switches to
			// icon 6 and stays enabled.
			if (gameResult == 0) {
				undoEnabled = board.moveCount > 1;
				actionEnabled = true;
				lastIcon = 3;
			} else {
				lastIcon = 6;
				actionEnabled = false;
				undoEnabled = false;
			}
			lastEnabled = true;
			hintEnabled = false;
			actionIcon = 2;
		} else if (gameMode == 2) {
			// Same level and result conditions as hint action 4, without the 60 s timer.
			hintEnabled = gameResult == 0 && boothLevel < 200;
			actionIcon = 5;
			lastIcon = 6;
			actionEnabled = board.moveCount > 1;
			lastEnabled = boothLevel < maxLevel();
			undoEnabled = actionEnabled;
		} else {
			undoEnabled = board.moveCount > 1;
			// In other modes the action and last buttons are disabled while the engine thinks or
			// after the game ends.
			lastEnabled = engineThinking == 0 && gameResult == 0;
			actionEnabled = lastEnabled;
			hintEnabled = false;
			lastIcon = 3;
			actionIcon = 2;
		}
		buttonSettings.actions[3] = actionIcon;
		buttonSettings.actions[4] = lastIcon;
		buttonSettings.enabled[1] = undoEnabled;
		buttonSettings.enabled[2] = hintEnabled;
		buttonSettings.enabled[3] = actionEnabled;
		buttonSettings.enabled[4] = lastEnabled;
	}

	/**
	 * Cannot be cancelled, so one of the three buttons must be used. onCreate shows it until the
	 * "init" preference is true.
	 */
	final void showTermsDialog() {
		getDialogBuilder().setTitle("象棋巫师")
			.setMessage("请在开始之前仔细阅读《用户协议》和《隐私政策》。如您同意，请点击“同意”开始游戏。")
			.setPositiveButton("用户协议", new ContinueGameConfirmListener(this))
			.setNeutralButton("隐私政策", new NewGameConfirmListener(this))
			.setNegativeButton("同意", new InitDialogClickListener(this))
			.setCancelable(false).show();
	}

	/**
	 * Clears per-game state. A search beyond state 1 is stopped and marked 1 before the engine may
	 * be asked to move again. The board is flipped in mode 1, where the engine plays side 0.
	 */
	final void resetGame() {
		drawOffered = false;
		opponentOffersDraw = false;
		gameResult = 0;
		selectedSquare = 0;
		if (engineThinking > 1) {
			engineThinking = 1;
			sendCommand("stop");
		}
		playEngineMoveIfTurn();
		boardView.boardFlipped = gameMode == 1;
		updateBoardView(false);
	}

	final void undoMove() {
		if (board.moveCount > 1) {
			board.undoMove();
			// Takes back a second move when the first leaves the engine to move, so the player
			// gets the turn back. With moveCount 3 both moves go. With moveCount 2 only one goes,
			// and resetGame lets the engine move again.
			if (board.moveCount > 1 && board.side == ENGINE_SIDES[gameMode]) {
				board.undoMove();
			}
			resetGame();
		}
	}

	final void startEngineSearch() {
		int limit;
		// Randomness: arena uses the opponent table, level mode uses "none", and other modes use
		// "medium" below level 3 and "small" above.
		sendCommand("setoption randomness " + (arenaMode ? RANDOMNESS_NAMES[ARENA_RANDOM_LEVELS[opponentIndex]] :
			(gameMode == 2 ? "none" : (level < 3 ? "medium" : "small"))));
		StringBuilder s = new StringBuilder();
		s.append("position fen ").append(currentBookName());
		if (board.moveCount > 1) {
			s.append(" moves");
			for (int i = 1; i < board.moveCount; i ++) {
				s.append(' ');
				int sq = Position.src(board.moves[i]);
				// Coordinates are sent as a letter and a digit: fileX 3 maps to 'a', rankY 3 to
				// '9' and rankY 12 to '0'.
				s.append((char) (Position.fileX(sq) - 3 + 'a'));
				s.append((char) ('9' - Position.rankY(sq) + 3));
				sq = Position.dst(board.moves[i]);
				s.append((char) (Position.fileX(sq) - 3 + 'a'));
				s.append((char) ('9' - Position.rankY(sq) + 3));
			}
		}
		sendCommand(s.toString());
		if (arenaMode) {
			limit = 1 << ARENA_THINK_LIMITS[opponentIndex];
		} else {
			// Outside the arena the limit is 216 × 6^lvl nodes. Level 0 gives 216, level mode's
			// fixed 5 gives 1,679,616, and level 7 gives 60,466,176.
			int lvl = gameMode == 2 ? 5 : level;
			limit = 216;
			for (int i = 0; i < lvl; i ++) {
				limit *= 6;
			}
		}
		sendCommand(opponentOffersDraw ? "go draw nodes " + limit : "go nodes " + limit);
		// The thinking indicator is posted 500 ms later, and the start time is recorded for the
		// reader side.
		handler.postDelayed(new ShowViewRunnable(this), 500);
		engineStartTime = System.currentTimeMillis();
	}

	final void showDifficultyWarning() {
		// Warns for arena opponents from index 21 and for modes 0 and 1 at level 7 or above.
		if (arenaMode && opponentIndex >= 21) {
			showMessage(OPPONENT_NAMES[21] + "以上对手可能思考时间较长，未必适合低配置的手机，" +
				"建议用象棋巫师竞技场Windows版挑战这些对手。",
				"提示");
		} else if (!arenaMode && gameMode < 2 && level >= 7) {
			showMessage("特级大师可能思考时间较长，未必适合低配置的手机和缺乏耐心的玩家，" +
				"建议用象棋巫师Windows版挑战特级大师。", "提示");
		}
	}

	final void newGameOnServer() {
		DialogUtil.showLoginDialog(this, account, "newgame&opponent=" + opponentIndex,
			new GameStartCallback(this), null, true);
	}

	final void chooseOpponent() {
		final int[] selected = new int[1];
		int maxIndex = maxOpponentIndex();
		// The stored opponent is clamped to the unlocked range. The list offers only unlocked
		// names, and selected is shared by the choice and confirm listeners.
		opponentIndex = Math.min(opponentIndex, maxIndex);
		selected[0] = opponentIndex;
		String[] opponents = new String[maxIndex + 1];
		System.arraycopy(OPPONENT_NAMES, 0, opponents, 0, maxIndex + 1);
		getDialogBuilder().setTitle("选择对手").setSingleChoiceItems(
			opponents, opponentIndex, new LevelChoiceListener(this, selected))
			.setPositiveButton("确定", new LevelConfirmListener(this, selected))
			.setNegativeButton("取消", null).show();
	}

	@Override
	public void onBackPressed() {
		if (!isBusy()) {
			confirmQuit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long t = System.currentTimeMillis();
		Log.d("XQWDroid", "Starting XQWDroid ...");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		statusBarShown = preferences.getBoolean("status_bar", false);
		getWindow().setFlags(statusBarShown ?
			0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = getWindowManager().getDefaultDisplay();
		int viewW = display.getWidth(), viewH = display.getHeight();
		if (statusBarShown) {
			int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (identifier > 0) {
				viewH -= getResources().getDimensionPixelSize(identifier);
			}
		}
		// Picks the largest size whose width fits, with a height of at least size / 9 * 10
		// (integer division first); a size of 360 needs 400 pixels of height.
		int sizeType = BoardView.SIZE_COUNT - 1;
		while (sizeType >= 0 && (viewW < BoardView.screenSizes[sizeType] ||
				viewH < BoardView.screenSizes[sizeType] / 9 * 10)) {
			sizeType --;
		}
		if (sizeType < 0) {
			showWarning("您的屏幕分辨率太小，该游戏不支持");
			return;
		}
		Log.d("XQWDroid", "Check Screen OK: " + (System.currentTimeMillis() - t));

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < soundIds.length; i ++) {
			soundIds[i] = soundPool.load(this, SOUND_IDS[i], 1);
		}
		Log.d("XQWDroid", "Init Sounds OK: " + (System.currentTimeMillis() - t));

		int cpuFamily = Cpu.getFamily();
		Log.d("XQWDroid", "CPU Family: " + cpuFamily);
		String eleeye = getFilesDir() + "/ELEEYE";
		String book = getFilesDir() + "/BOOK.DAT";
		Runtime runtime = Runtime.getRuntime();
		try {
			// Devices above API level 20 get the "eleeye_pie" asset; the CPU family picks the
			// suffix.
			InputStream is = getAssets().open((Build.VERSION.SDK_INT >
				Build.VERSION_CODES.KITKAT_WATCH ? "eleeye_pie" : "eleeye") +
				ENGINE_SUFFIXES[cpuFamily]);
			FileOutputStream os = new FileOutputStream(eleeye);
			Streams.copy(is, os);
			is.close();
			os.close();

			// The copied engine needs execute permission (700) before exec; the book gets 600.
			// Copy failures are only logged, and a later exec failure shows the warning.
			runtime.exec(new String[] {"chmod", "700", eleeye}).waitFor();

			is = getAssets().open("book.dat");
			os = new FileOutputStream(book);
			Streams.copy(is, os);
			is.close();
			os.close();

			runtime.exec(new String[] {"chmod", "600", book}).waitFor();
		} catch (InterruptedException e) {
			Log.w("XQWDroid", e.getMessage());
		} catch (IOException e) {
			Log.w("XQWDroid", e.getMessage());
		}
		Process process;
		try {
			// The engine runs with the files directory as its working directory, where BOOK.DAT
			// was written.
			process = runtime.exec(eleeye, null, getFilesDir());
		} catch (IOException e) {
			Log.e("XQWDroid", "", e);
			showWarning("无法加载引擎：" + e.getMessage());
			return;
		}
		writer = new PrintWriter(process.getOutputStream());
		sendCommand("ucci");
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(process.getInputStream()));
		// The handler is created on the UI thread before the reader thread starts;
		// startEngineSearch also posts on it.
		handler = new Handler();
		new EngineReaderThread(this, reader, book, eleeye).start();
		engineThinking = 0;
		Log.d("XQWDroid", "Init Engine OK: " + (System.currentTimeMillis() - t));

		setContentView(R.layout.game);
		thinkingView = findViewById(R.id.thinking);
		boardView = new GameBoardTouchHandler(this, this, viewW, viewH, sizeType);
		((ViewGroup) findViewById(R.id.layout)).addView(boardView);
		Log.d("XQWDroid", "Init Layout OK: " + (System.currentTimeMillis() - t));

		score = preferences.getInt("score", 0);
		// A zero score falls back to "booth_level_reached" in the "data" preferences.
		if (score == 0) {
			// Fall back to the level stored in the "data" preferences
			score = getSharedPreferences("data", Context.MODE_PRIVATE)
				.getInt("booth_level_reached", 0);
		}
		// Starts on the highest unlocked level.
		boothLevel = maxLevel();
		arenaMode = preferences.getBoolean("arena_mode", false);
		gameMode = preferences.getInt("mode", 0);
		level = preferences.getInt("level", 0);
		handicap = preferences.getInt("handicap", 0);
		boardView.hoverEnabled = preferences.getBoolean("highlight", true);
		boardView.setDarkMode(preferences.getBoolean("night_mode", false));
		boardView.setPieceSet(preferences.getInt("style", 1));
		boardView.showCaptures = preferences.getBoolean("show_captures", false);
		boardView.toolbarVisible = preferences.getBoolean("show_toolbar", true);
		setKeepScreenOn(preferences.getBoolean("keep_screen", false));
		animationEnabled = preferences.getBoolean("animation", true);
		soundEnabled = preferences.getBoolean("sound", true);
		allowResign = preferences.getBoolean("allow_resign", true);
		gameoverAlert = preferences.getBoolean("gameover_alert", true);
		autoSelect = preferences.getBoolean("auto_select", false);
		email[0] = preferences.getString("email", "");
		account.username = preferences.getString("username", "");
		account.password = preferences.getString("password", "");
		account.remember = preferences.getBoolean("remember", true);
		Log.d("XQWDroid", "Load Preferences OK: " + (System.currentTimeMillis() - t));

		board.loadFen(currentBookName());
		selectedSquare = 0;

		if (!preferences.getBoolean("init", false)) {
			redraw();
			showTermsDialog();
			Log.d("XQWDroid", "Show Init OK: " + (System.currentTimeMillis() - t));
			return;
		}
		if (arenaMode) {
			redraw();
			loadGame(false);
			Log.d("XQWDroid", "Show Login Arena OK: " + (System.currentTimeMillis() - t));
			return;
		}
		String moveList = preferences.getString("movelist", "");
		if (moveList.length() == 0) {
			redraw();
			showNewGameDialog(false);
			Log.d("XQWDroid", "Show Newgame OK: " + (System.currentTimeMillis() - t));
			return;
		}
		// Saved moves are replayed with illegal ones skipped. resetGame then lets the engine move
		// if it is its turn.
		for (String str : moveList.split(" ")) {
			int mv = Notation.str2Move(str);
			if (board.isLegal(mv)) {
				board.makeMove(mv);
			}
		}
		resetGame();
		showDifficultyWarning();
		showToast("上次保存的棋局，现在轮到" +
			(board.side == 0 ? "红" : "黑") + "走", true);
		Log.d("XQWDroid", "Load Saved Game OK: " + (System.currentTimeMillis() - t));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While busy the selection only goes to the superclass.
		if (isBusy()) {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.menu_newgame:
			showStartMenu();
			break;
		case R.id.menu_retract:
			onMenuAction(1);
			break;
		case R.id.menu_draw:
			onMenuAction(2);
			break;
		case R.id.menu_next:
			onMenuAction(6);
			break;
		case R.id.menu_select:
			// Changing opponents mid-game requires abandoning it first.
			if (gameResult != 0) {
				chooseOpponent();
				break;
			}
			showConfirm("必须先放弃这盘棋才能选择其他对手。是否放弃这盘棋？",
				new AbandonForOpponentRunnable(this), null);
			break;
		case R.id.menu_account:
			DialogUtil.showLoginDialog(this, account, "load",
				new MatchResultCallback(this), null, true);
			break;
		case R.id.menu_rank: {
			ProgressDialog dialog = DialogUtil.showUserCenterProgress(this);
			new RankListTask(this, dialog).execute();
			break;
		}
		case R.id.menu_center:
			startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.chess-club.example/users/")));
			break;
		case R.id.menu_settings:
			onMenuAction(7);
			break;
		case R.id.menu_quote:
			showMessage(Quotes.quotes[random.nextInt(Quotes.quotes.length)], "名言");
			break;
		case R.id.menu_feedback:
			DialogUtil.showFeedbackDialog(this, email);
			break;
		case R.id.menu_about:
			onMenuAction(10);
			break;
		case R.id.menu_exit:
			confirmQuit();
			break;
		case R.id.menu_hint:
			onMenuAction(4);
			break;
		case R.id.menu_retry:
			restartGame();
			break;
		case R.id.menu_resign:
			onMenuAction(3);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// boardView stays null when onCreate stopped early.
		if (boardView != null) {
			updateBoardView(false);
		}
	}

	final void restartGame() {
		// The arena status line shows the opponent's name and rating; other modes clear it.
		boardView.statusTop = arenaMode ?
			(OPPONENT_NAMES[opponentIndex] + "(" + getEloRating() + ")") : "";
		board.loadFen(currentBookName());
		resetGame();
		showDifficultyWarning();
		if (gameMode == 2) {
			showToast("第" + (boothLevel + 1) + "关", false);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (arenaMode) {
			// Returning false in arena mode hides the menu while the engine is searching.
			if (engineThinking != 0) {
				return false;
			}
			inflater.inflate(R.menu.arena, menu);
			MenuItem item = menu.findItem(R.id.menu_retract);
			MenuItem draw = menu.findItem(R.id.menu_draw);
			MenuItem resign = menu.findItem(R.id.menu_next);
			if (gameResult == 0) {
				item.setEnabled(board.moveCount > 1);
				// The draw title follows the same three states as action 2.
				draw.setTitle(opponentOffersDraw ? "接受提和" :
					(drawOffered ? "取消提和" : "提和"));
				draw.setEnabled(true);
				resign.setTitle("放弃");
				resign.setIcon(getResources().getDrawable(R.drawable.resign));
			} else {
				item.setEnabled(false);
				draw.setEnabled(false);
				resign.setTitle("下一场");
				resign.setIcon(getResources().getDrawable(R.drawable.next));
			}
			return true;
		}
		if (gameMode == 2) {
			inflater.inflate(R.menu.booth, menu);
			menu.findItem(R.id.menu_retry).setEnabled(board.moveCount > 1);
			menu.findItem(R.id.menu_next).setEnabled(boothLevel < maxLevel());
			menu.findItem(R.id.menu_retract).setEnabled(board.moveCount > 1);
			return true;
		}
		inflater.inflate(R.menu.game, menu);
		boolean canDraw = engineThinking == 0 && gameResult == 0;
		MenuItem draw = menu.findItem(R.id.menu_draw);
		draw.setEnabled(canDraw);
		draw.setTitle(opponentOffersDraw ? "接受提和" : (drawOffered ? "取消提和" : "提和"));
		menu.findItem(R.id.menu_resign).setEnabled(canDraw);
		menu.findItem(R.id.menu_retract).setEnabled(board.moveCount > 1);
		return true;
	}

	final void showStartMenu() {
		if (arenaMode && gameResult == 0) {
			confirmAbort(true);
		} else {
			showNewGameDialog(true);
		}
	}

	final void saveAndQuit() {
		// Stops the board view, saves every setting and the move list (empty in arena mode), then
		// sets engineThinking to -1 before telling the engine to quit.
		boardView.running = false;
		preferences.edit().putBoolean("arena_mode", arenaMode)
			.putInt("mode", gameMode).putInt("level", level)
			.putInt("handicap", handicap).putString("movelist", arenaMode ? "" : moveList())
			.putInt("style", boardView.pieceSet)
			.putBoolean("highlight", boardView.hoverEnabled)
			.putBoolean("night_mode", boardView.darkMode)
			.putBoolean("show_captures", boardView.showCaptures)
			.putBoolean("show_toolbar", boardView.toolbarVisible)
			.putBoolean("status_bar", statusBarShown)
			.putBoolean("keep_screen", keepScreenOn)
			.putBoolean("animation", animationEnabled)
			.putBoolean("sound", soundEnabled)
			.putBoolean("allow_resign", allowResign)
			.putBoolean("gameover_alert", gameoverAlert)
			.putBoolean("auto_select", autoSelect)
			.putString("email", email[0]).commit();
		engineThinking = -1;
		sendCommand("quit");
	}
}
