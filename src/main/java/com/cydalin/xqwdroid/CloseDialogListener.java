/*
 * Dialog button handler that cancels the dialog whose button was pressed, whichever button that
 * was.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	CloseDialogListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
