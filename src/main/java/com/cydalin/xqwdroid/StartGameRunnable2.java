package com.cydalin.xqwdroid;

/**
 * Puts the activity into busy state 3 and refreshes its state.
 */
final class StartGameRunnable2 implements Runnable {
	private GameActivity activity;

	StartGameRunnable2(GameActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.busyState = 3;
		activity.updateState();
	}
}
