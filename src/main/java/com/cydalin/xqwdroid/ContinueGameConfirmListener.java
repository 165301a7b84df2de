/*
 * Dialog button handler that opens the fullscreen panel with flags false, true, whichever button
 * was pressed; NewGameConfirmListener passes true, true.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class ContinueGameConfirmListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	ContinueGameConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showFullscreenPanel(false, true);
	}
}
