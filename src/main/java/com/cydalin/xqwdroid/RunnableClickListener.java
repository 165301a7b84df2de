/*
 * Dialog button handler that runs the given Runnable on any button press. The Runnable must be
 * non-null, because it is run without a check.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final Runnable runnable;

	RunnableClickListener(GameActivity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		runnable.run();
	}
}
