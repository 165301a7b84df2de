package com.cydalin.xqwdroid;

/**
 * Posted task that recomputes the status text, then refreshes the activity.
 */
final class RefreshRunnable implements Runnable {
	final GameActivity activity;

	RefreshRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.status = activity.getStatus();
		activity.refresh();
	}
}
