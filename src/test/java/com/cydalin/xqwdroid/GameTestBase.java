package com.cydalin.xqwdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.cydalin.chess.Notation;
import com.cydalin.chess.Position;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts GameActivity as Android does, with the engine stand-in, and ends every test through the
 * app's own quit path, so that no engine process outlives its test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	GameActivity activity;
	/** Lines the app sent the engine since spyEngine(); while hold is set, "go" lines stay unsent. */
	final List<String> sent = new ArrayList<>();
	boolean hold;
	PrintWriter engine;

	/** Stores the given preference pairs, then creates, starts and resumes the activity. */
	GameActivity start(Object... prefs) {
		SharedPreferences.Editor editor = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Pairs of key and value. Booleans and Integers keep their type, and anything else is cast
		// to String.
		for (int i = 0; i < prefs.length; i += 2) {
			String key = (String) prefs[i];
			Object value = prefs[i + 1];
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else {
				editor.putString(key, (String) value);
			}
		}
		// commit, not apply, so the activity reads the values as it is created.
		editor.commit();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the engine thread and the app post until the condition holds (30 s at most). */
	static void waitFor(BooleanSupplier condition) {
		// Wall-clock time, because idleFor advances the Robolectric clock.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real sleep lets the engine thread and process make progress.
			SystemClock.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** Waits until the engine has answered and its reply has been handled. */
	void waitEngine() {
		waitFor(() -> activity.engineThinking == 0);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/**
	 * Touches the board square sq (down, then up) as a finger would on the shown board: on
	 * Robolectric's 320x470 screen the 35 px grid starts at (2, 60).
	 */
	void touch(int sq) {
		BoardView view = activity.boardView;
		int d = view.toDisplayIndex(sq), size = 35;
		// Example: (320 - 315) / 2 = 2 and size / 2 = 17, so fileX 3 gives x = 19. (470 - 350) / 2
		// = 60, so rankY 3 gives y = 77.
		float x = (320 - size * 9) / 2 + (Position.fileX(d) - 3) * size + size / 2;
		float y = (470 - size * 10) / 2 + (Position.rankY(d) - 3) * size + size / 2;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		idle();
	}

	/** Touches the squares of the move text (ICCS, e.g. "h2e2"): its piece, then its target. */
	void move(String iccs) {
		int mv = Notation.str2Move(iccs);
		touch(Position.src(mv));
		touch(Position.dst(mv));
	}

	/**
	 * Presses toolbar button i (down, then up): 0-4 the bottom row, 5-9 the top row, each a fifth
	 * (64 px) of the width, the rows 35 px high.
	 */
	void button(int i) {
		// Example: button 7 is x = 2 * 64 + 32 = 160, y = 10. The bottom row's y of 460 lies
		// within 435-470.
		float x = i % 5 * 64 + 32, y = i < 5 ? 460 : 10;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			activity.boardView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		idle();
	}

	void menu(int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Wraps the app's private engine writer, so that a test sees (and may hold back) its commands. */
	void spyEngine() throws Exception {
		Field field = GameActivity.class.getDeclaredField("writer");
		field.setAccessible(true);
		engine = (PrintWriter) field.get(activity);
		field.set(activity, new PrintWriter(engine) {
			@Override
			public void println(String s) {
				sent.add(s);
				// Only go lines are held, so position and stop lines still reach the engine.
				if (!hold || !s.startsWith("go")) {
					engine.println(s);
				}
			}
		});
	}

	/** Posts a line as the engine reader thread does, for replies the engine stand-in never gives. */
	void engineSays(String line) {
		activity.handler.post(new EngineLineHandler(
			new EngineReaderThread(activity, null, null, null), line));
		idle();
	}

	@After
	public final void quit() {
		// Skips activities that never got a board or whose engineThinking is -1.
		if (activity != null && activity.boardView != null && activity.engineThinking != -1) {
			activity.saveAndQuit();
			// Waits so that the engine is gone before the next test starts.
			waitFor(activity::isFinishing);
		}
	}
}
