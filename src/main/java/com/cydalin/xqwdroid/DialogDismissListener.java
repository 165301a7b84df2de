/*
 * Each dialog dismissal lowers the activity's shared busyCount by one and logs the new count for
 * debugging.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.util.Log;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final GameActivity activity;

	DialogDismissListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.busyCount --;
		Log.d("XQWDroid", "--dialogs = " + activity.busyCount);
	}
}
