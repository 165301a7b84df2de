/*
 * Dialog button handler that cancels its dialog whichever button was pressed, so the dialog's
 * cancel listener runs too.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	CancelDialogClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
