package com.cydalin.xqwdroid;

/**
 * Polls every 16 ms until engineThinking is 0, then marks it 3 and starts thinking.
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
		if (activity.engineThinking == 0) {
			activity.engineThinking = 3;
			activity.startEngineSearch();
		}
		else {
			activity.handler.postDelayed(this, 16);
		}
	}
}
