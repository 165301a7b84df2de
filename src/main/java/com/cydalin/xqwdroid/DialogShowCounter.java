/*
 * Show listener that counts open dialogs in the activity's shared busyCount, adding one and
 * logging the new total each time a dialog appears.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.util.Log;

final class DialogShowCounter implements DialogInterface.OnShowListener {
	final GameActivity activity;

	DialogShowCounter(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		activity.busyCount ++;
		Log.d("XQWDroid", "++dialogs = " + activity.busyCount);
	}
}
