/*
 * Dialog cancel listener that runs its action on each cancel, doing nothing when the action is
 * null.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class RunnableCancelListener2 implements DialogInterface.OnCancelListener {
	private Runnable action;

	RunnableCancelListener2(Runnable action) {
		super();
		this.action = action;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (action != null) {
			action.run();
		}
	}
}
