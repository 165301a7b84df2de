/*
 * Dialog button handler that opens the fullscreen panel with both flags true, whichever button was
 * pressed.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class NewGameConfirmListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	NewGameConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showFullscreenPanel(true, true);
	}
}
