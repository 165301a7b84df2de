/*
 * Dialog button handler that cancels the dialog holding the pressed button, no matter which button
 * it was.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	DismissDialogListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
