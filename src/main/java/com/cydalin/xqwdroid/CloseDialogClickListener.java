/*
 * Click handler for any view that cancels the dialog given at construction; cancelling rather than
 * dismissing also fires that dialog's cancel listener.
 */
package com.cydalin.xqwdroid;

import android.app.Dialog;
import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {
	final GameActivity activity;
	final Dialog dialog;

	CloseDialogClickListener(GameActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}
}
