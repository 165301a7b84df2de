package com.cydalin.xqwdroid;

/**
 * Posted task that opens the new-game dialog through showNewGameDialog(true).
 */
final class ShowBoardRunnable implements Runnable {
	final GameActivity activity;

	ShowBoardRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showNewGameDialog(true);
	}
}
