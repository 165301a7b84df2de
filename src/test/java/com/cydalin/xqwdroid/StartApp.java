package com.cydalin.xqwdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;

import stubs.UserCenterServer;

/**
 * Starts the app as Android would, under Robolectric, with the engine and server stand-ins:
 * prints what the screen shows, then leaves through the app's own quit path. Run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends GameTestBase {
	/**
	 * Prints the open dialog, if any, listing only buttons that carry text, then the board's three
	 * status lines and the side to move.
	 */
	private static void show(String what, GameActivity activity) {
		System.out.println("== " + what);
		AlertDialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog title:   " + shadowOf(dialog).getTitle());
			System.out.println("dialog message: " + shadowOf(dialog).getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE,
					DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().length() > 0) {
					System.out.println("dialog button:  " + button.getText());
				}
			}
		}
		BoardView board = activity.boardView;
		System.out.println("board status:   [" + board.statusTop + "] [" + board.statusMiddle +
			"] [" + board.statusBottom + "]");
		// Side 0 is red, as the level checks expect red to move with side 0.
		System.out.println("to move:        " + (activity.board.side == 0 ? "red" : "black"));
	}

	@Test
	public void start() {
		UserCenterServer.start();
		start(new Object[0]);
		show("first start", activity);
		// On the terms dialog the negative button is 同意, which stores init and opens the new-game
		// dialog.
		press(DialogInterface.BUTTON_NEGATIVE);
		show("after 同意", activity);
		// Closes the new-game dialog and lets the main looper run before the back key is sent.
		dialog().dismiss();
		idle();
		activity.onBackPressed();
		show("back key", activity);
		// The positive button confirms the quit question; the run ends only once the activity is
		// finishing.
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(activity::isFinishing);
		System.out.println("== quit: engine ended, activity finishing");
	}
}
