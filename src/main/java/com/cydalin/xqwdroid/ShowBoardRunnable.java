package com.cydalin.xqwdroid;

/**
 * Posted task that redraws the board through showBoard(true).
 */
final class ShowBoardRunnable implements Runnable {
	final GameActivity activity;

	ShowBoardRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showBoard(true);
	}
}
