package com.cydalin.xqwdroid;

/**
 * Advances the booth by one level per run and restarts the game; the level stops at the
 * limit.
 */
final class ClockTickTask implements Runnable {
	final GameActivity activity;

	ClockTickTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.boothLevel < activity.maxLevel()) {
			activity.boothLevel ++;
			// Taken only when the level advances, so at the limit lastRetractTime stays put.
			activity.lastRetractTime = System.currentTimeMillis();
		}
		activity.restartGame();
	}
}
