/*
 * Click listener that cancels the dialog it was built with, so any cancel listener set on that
 * dialog runs as well.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
	private AlertDialog dialog;

	CancelDialogListener(AlertDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}
}
