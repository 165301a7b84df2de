/*
 * Shows the thinking view only if engineThinking is still non-zero when this runs; otherwise it
 * leaves the view unchanged.
 */
package com.cydalin.xqwdroid;

import android.view.View;

final class ShowViewRunnable implements Runnable {
	final GameActivity activity;

	ShowViewRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.engineThinking != 0) {
			activity.thinkingView.setVisibility(View.VISIBLE);
		}
	}
}
