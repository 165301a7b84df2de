package com.cydalin.xqwdroid;

final class ReconnectRetryRunnable implements Runnable {
	final GameActivity activity;

	ReconnectRetryRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Same ending as the wait runnable: state 3 with the consolation result.
		activity.state = 3;
		activity.showResult("请再接再厉！", false);
	}
}
