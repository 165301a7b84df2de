/*
 * Click handler for a view that cancels the given alert dialog, which triggers its cancel listener
 * if one is set.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.view.View;

final class DismissAlertClickListener implements View.OnClickListener {
	final AlertDialog dialog;

	DismissAlertClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}
}
