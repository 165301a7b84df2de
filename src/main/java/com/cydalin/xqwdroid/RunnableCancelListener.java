/*
 * Dialog cancel listener that runs the given Runnable when the dialog is cancelled; with a null
 * Runnable, cancelling does nothing extra.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class RunnableCancelListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;
	final Runnable runnable;

	RunnableCancelListener(GameActivity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (runnable != null) {
			runnable.run();
		}
	}
}
