package com.cydalin.xqwdroid;

/**
 * Posted task that calls restartGame on the activity.
 */
final class StartGameRunnable implements Runnable {
	final GameActivity activity;

	StartGameRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.restartGame();
	}
}
