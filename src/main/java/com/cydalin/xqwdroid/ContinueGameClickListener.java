/*
 * Click handler that opens the activity's fullscreen panel with flags true, false;
 * NewGameClickListener passes false, false instead.
 */
package com.cydalin.xqwdroid;

import android.view.View;

final class ContinueGameClickListener implements View.OnClickListener {
	final GameActivity activity;

	ContinueGameClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showFullscreenPanel(true, false);
	}
}
