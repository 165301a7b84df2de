package com.cydalin.xqwdroid;

/**
 * Gives up the game and ends it with the consolation message.
 */
final class AbandonGameRunnable implements Runnable {
	final GameActivity activity;

	AbandonGameRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Same ending as the wait runnable: gameResult 3 with the consolation result.
		activity.gameResult = 3;
		activity.endGame("请再接再厉！", false);
	}
}
