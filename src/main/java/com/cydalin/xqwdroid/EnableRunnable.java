package com.cydalin.xqwdroid;

/**
 * Submits the game, passing enable through unchanged.
 */
final class EnableRunnable implements Runnable {
	final GameActivity activity;
	final boolean enable;

	EnableRunnable(GameActivity activity, boolean enable) {
		this.activity = activity;
		this.enable = enable;
	}

	@Override
	public final void run() {
		activity.suspendGame(enable);
	}
}
