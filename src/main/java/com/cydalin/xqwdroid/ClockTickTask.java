package com.cydalin.xqwdroid;

/**
 * Advances the game clock by one second per run and refreshes the display; the count stops at the
 * limit.
 */
final class ClockTickTask implements Runnable {
	final GameActivity activity;

	ClockTickTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.elapsedSeconds < activity.timeLimitSeconds) {
			activity.elapsedSeconds ++;
			// Taken only when the count advances, so at the limit the last tick time stays put.
			activity.lastTickTime = System.currentTimeMillis();
		}
		activity.updateClock();
	}
}
