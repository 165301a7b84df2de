package com.cydalin.xqwdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydalin.xqwdroid.quotes.Quotes;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Settings, quotes, about, the terms panels, quit with the saved game, and the fatal warnings. */
public class SettingsTest extends GameTestBase {
	/** Two moves played, so a start restores the game with red to move and no dialog open. */
	static final String SAVED = "h2e2 h9g7 ";
	/**
	 * In the same order as applied() returns the values.
	 */
	static final int[] BOXES = {R.id.settings_highlight, R.id.settings_night_mode,
		R.id.settings_show_captures, R.id.settings_show_toolbar, R.id.settings_status_bar,
		R.id.settings_keep_screen, R.id.settings_animation, R.id.settings_sound,
		R.id.settings_allow_resign, R.id.settings_gameover_alert, R.id.settings_auto_select};

	/**
	 * Robolectric maps only two corners of a rotated rect, so a rotated bitmap comes out too
	 * narrow for the rotated piece set; Android maps all four.
	 */
	@Implements(Matrix.class)
	public static class FourCornerMatrix extends ShadowLegacyMatrix {
		@Implementation
		protected boolean mapRect(RectF dst, RectF src) {
			// All four corners, so a rotated rect gets its full bounds.
			float[] p = {src.left, src.top, src.right, src.top,
				src.left, src.bottom, src.right, src.bottom};
			mapPoints(p, 0, p, 0, 4);
			dst.set(Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6])),
				Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7])),
				Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6])),
				Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7])));
			return true;
		}
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static boolean[] shownBoxes() {
		boolean[] shown = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i ++) {
			shown[i] = ((CheckBox) dialog().findViewById(BOXES[i])).isChecked();
		}
		return shown;
	}

	boolean[] applied() {
		BoardView v = activity.boardView;
		boolean screenOn = (activity.getWindow().getAttributes().flags &
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
		return new boolean[] {v.hoverEnabled, v.darkMode, v.showCaptures, v.toolbarVisible,
			activity.statusBarShown, activity.keepScreenOn && screenOn, activity.animationEnabled,
			activity.soundEnabled, activity.allowResign, activity.gameoverAlert, activity.autoSelect};
	}

	/** The toolbar's settings show the stored values; "返回" applies every change, once. */
	@Test
	@Config(shadows = FourCornerMatrix.class)
	public void settingsShowAndApplyEveryValue() {
		start("init", true, "movelist", SAVED, "highlight", false, "sound", false);
		button(5);
		// Index i is BOXES[i]. Highlight and sound are off from the stored preferences.
		boolean[] shown = {false, false, false, true, false, false, true, false, true, true, false};
		assertArrayEquals(shown, shownBoxes());
		Spinner style = (Spinner) dialog().findViewById(R.id.settings_style);
		assertEquals(1, style.getSelectedItemPosition());
		for (int i = 0; i < BOXES.length; i ++) {
			// Every box is toggled before one press of "返回".
			dialog().findViewById(BOXES[i]).performClick();
			shown[i] = !shown[i];
		}
		style.setSelection(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(shown, applied());
		assertEquals(2, activity.boardView.pieceSet);
		// The status bar change applies only at the next start, so a toast says so.
		assertEquals("状态栏设置已更改，下次启动时才会生效", toast());
		// The menu shows the new values; closing unchanged gives no second toast.
		menu(R.id.menu_settings);
		assertArrayEquals(shown, shownBoxes());
		press(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(shown, applied());
		// The restored-game toast at start plus the status bar toast. Closing unchanged adds none.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** 名言 from the menu and from the toolbar: one of the quotes. */
	@Test
	public void quotesShowOneQuote() {
		start("init", true, "movelist", SAVED);
		menu(R.id.menu_quote);
		assertEquals("名言", shadowOf(dialog()).getTitle().toString());
		assertTrue(Arrays.asList(Quotes.quotes).contains(message()));
		press(DialogInterface.BUTTON_POSITIVE);
		button(6);
		// Toolbar button 6 shows a quote too.
		assertTrue(dialog().isShowing() && Arrays.asList(Quotes.quotes).contains(message()));
	}

	/** About: the manifest's version, the two panels, feedback, back; from toolbar and menu. */
	@Test
	public void aboutShowsVersionPanelsAndFeedback() {
		start("init", true, "movelist", SAVED);
		button(8);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) about.findViewById(R.id.about_appname)).getText().toString()
			.endsWith(" Android\n Ver. 1.0"));
		click(about, R.id.about_license);
		click(ShadowDialog.getLatestDialog(), R.id.license_back);
		click(about, R.id.about_privacy);
		click(ShadowDialog.getLatestDialog(), R.id.privacy_back);
		// Both panels closed without reopening the terms: only the about screen is open.
		assertTrue(about.isShowing() && activity.busyCount == 1 && dialog() == null);
		click(about, R.id.about_feedback);
		assertEquals("意见反馈", shadowOf(dialog()).getTitle().toString());
		dialog().dismiss();
		click(about, R.id.about_back);
		assertFalse(about.isShowing());
		assertEquals(0, activity.busyCount);
		menu(R.id.menu_about);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.about_appname).isShown());
	}

	/** First start: each panel of the terms dialog closes back to the terms dialog. */
	@Test
	public void termsPanelsReturnToTerms() {
		start();
		// The positive button opens the license and the neutral one the privacy panel.
		for (int[] panel : new int[][] {{DialogInterface.BUTTON_POSITIVE, R.id.license_back},
				{DialogInterface.BUTTON_NEUTRAL, R.id.privacy_back}}) {
			press(panel[0]);
			// The terms dialog is hidden while a panel is open.
			assertFalse(dialog().isShowing());
			click(ShadowDialog.getLatestDialog(), panel[1]);
			assertTrue(dialog().isShowing() && message().startsWith("请在开始之前仔细阅读"));
		}
	}

	/** Quit from toolbar (主菜单), menu (取消) and back key (退出); the next start restores. */
	@Test
	public void quitSavesGameAndNextStartRestoresIt() {
		start("init", true);
		press(DialogInterface.BUTTON_POSITIVE);
		// The two touches play a move. With the engine's reply the saved list holds two moves, 10
		// characters.
		touch(0xaa);
		touch(0xa7);
		waitEngine();
		button(9);
		assertEquals("真的要退出吗？", message());
		// "主菜单" opens the new-game dialog instead of quitting.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("开始", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().cancel();
		idle();
		menu(R.id.menu_exit);
		assertEquals("真的要退出吗？", message());
		// "取消" keeps the game running.
		press(DialogInterface.BUTTON_NEGATIVE);
		activity.onBackPressed();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(activity::isFinishing);
		SharedPreferences prefs = activity.preferences;
		String moves = prefs.getString("movelist", "");
		assertTrue(moves, moves.startsWith("h2e2 ") && moves.length() == 10);
		// Style and sound were never set, yet quitting stores their values.
		assertTrue(prefs.getInt("style", 0) == 1 && prefs.getBoolean("sound", false));
		GameActivity first = activity;
		start();
		// The next start restores the saved game with red to move.
		assertEquals("上次保存的棋局，现在轮到红走", toast());
		assertArrayEquals(first.board.squares, activity.board.squares);
	}

	/** A screen smaller than the smallest board: the warning, and "退出" closes the app. */
	@Test
	@Config(qualifiers = "w200dp-h300dp")
	public void tooSmallScreenWarnsAndCloses() {
		start();
		assertEquals("您的屏幕分辨率太小，该游戏不支持", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/** The engine process ends by itself: the warning, and "退出" closes the app. */
	@Test
	public void engineExitShowsWarning() {
		start("init", true, "movelist", SAVED);
		// Ends the engine process from outside, as if it had died.
		ProcessHandle.current().descendants().filter(p ->
			p.info().command().orElse("").contains("fairy-stockfish")).forEach(ProcessHandle::destroy);
		waitFor(() -> dialog() != null);
		assertEquals("引擎异常退出", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
