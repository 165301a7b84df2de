/*
 * Click handler that opens the activity's fullscreen panel with both flags false.
 */
package com.cydalin.xqwdroid;

import android.view.View;

final class NewGameClickListener implements View.OnClickListener {
	final GameActivity activity;

	NewGameClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showFullscreenPanel(false, false);
	}
}
