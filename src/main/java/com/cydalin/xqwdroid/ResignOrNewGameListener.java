package com.cydalin.xqwdroid;

import android.content.DialogInterface;

/**
 * A game in progress with no result yet (resultCode 0) is resigned; otherwise a new game starts.
 */
final class ResignOrNewGameListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	ResignOrNewGameListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.gameStarted && activity.resultCode == 0) {
			activity.endGame(false);
		} else {
			activity.startNewGame();
		}
	}
}
