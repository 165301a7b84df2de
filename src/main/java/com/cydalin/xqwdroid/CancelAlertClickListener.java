/*
 * Click handler for a view that cancels the alert dialog it was given, whichever view was clicked.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.view.View;

final class CancelAlertClickListener implements View.OnClickListener {
	final AlertDialog dialog;

	CancelAlertClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}
}
