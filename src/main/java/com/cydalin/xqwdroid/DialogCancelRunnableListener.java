/*
 * Adapts a Runnable to a dialog cancel listener: each cancel runs the action, which must not be
 * null because it is called without a check.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class DialogCancelRunnableListener implements DialogInterface.OnCancelListener {
	private Runnable action;

	DialogCancelRunnableListener(Runnable action) {
		super();
		this.action = action;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		action.run();
	}
}
