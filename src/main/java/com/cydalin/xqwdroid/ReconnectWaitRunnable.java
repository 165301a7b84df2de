package com.cydalin.xqwdroid;

final class ReconnectWaitRunnable implements Runnable {
	final GameActivity activity;

	ReconnectWaitRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Same ending as AbandonGameRunnable: gameResult 3 with the consolation result.
		activity.gameResult = 3;
		activity.endGame("请再接再厉！", false);
	}
}
