package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class ConditionalCancelListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;
	final boolean reconnectOnCancel;

	ConditionalCancelListener(GameActivity activity, boolean reconnectOnCancel) {
		this.activity = activity;
		this.reconnectOnCancel = reconnectOnCancel;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The flag is fixed at construction, so one class serves dialogs that should and should
		// not reopen the terms dialog.
		if (reconnectOnCancel) {
			activity.showTermsDialog();
		}
	}
}
