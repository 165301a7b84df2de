/*
 * Finishes the game activity whenever the dialog it is attached to is cancelled, for example with
 * the back key.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;

	CancelFinishListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
