package com.cydalin.xqwdroid;

import android.content.DialogInterface;

/**
 * Dialog button handler that opens the activity's start menu, whichever button was pressed.
 */
final class ConfirmStartListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	ConfirmStartListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showStartMenu();
	}
}
