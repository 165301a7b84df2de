package com.cydalin.xqwdroid;

/**
 * Polls every 16 ms until thinkingState is 0, then marks it 3 and starts thinking.
 */
final class StartWaitRunnable implements Runnable {
	final GameActivity activity;

	StartWaitRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Reposting itself rather than blocking keeps the UI thread responsive while an earlier
		// search finishes.
		if (activity.thinkingState == 0) {
			activity.thinkingState = 3;
			activity.startThinking();
		}
		else {
			activity.handler.postDelayed(this, 16);
		}
	}
}
