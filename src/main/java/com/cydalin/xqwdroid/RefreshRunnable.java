package com.cydalin.xqwdroid;

/**
 * Posted task that picks the strongest unlocked opponent, then starts a game on the server.
 */
final class RefreshRunnable implements Runnable {
	final GameActivity activity;

	RefreshRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.opponentIndex = activity.maxOpponentIndex();
		activity.newGameOnServer();
	}
}
