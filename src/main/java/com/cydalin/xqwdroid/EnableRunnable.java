package com.cydalin.xqwdroid;

/**
 * Suspends the arena game, passing newGame through unchanged.
 */
final class EnableRunnable implements Runnable {
	final GameActivity activity;
	final boolean newGame;

	EnableRunnable(GameActivity activity, boolean newGame) {
		this.activity = activity;
		this.newGame = newGame;
	}

	@Override
	public final void run() {
		activity.suspendGame(newGame);
	}
}
