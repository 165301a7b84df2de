package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class ConditionalCancelListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;
	final boolean backToTerms;

	ConditionalCancelListener(GameActivity activity, boolean backToTerms) {
		this.activity = activity;
		this.backToTerms = backToTerms;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The flag is fixed at construction, so one class serves dialogs that should and should
		// not reopen the terms dialog.
		if (backToTerms) {
			activity.showTermsDialog();
		}
	}
}
