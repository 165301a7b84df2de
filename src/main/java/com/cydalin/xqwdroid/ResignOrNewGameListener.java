package com.cydalin.xqwdroid;

import android.content.DialogInterface;

/**
 * An arena game with no result yet (gameResult 0) asks to be interrupted; otherwise the app quits.
 */
final class ResignOrNewGameListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	ResignOrNewGameListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.arenaMode && activity.gameResult == 0) {
			activity.confirmAbort(false);
		} else {
			activity.saveAndQuit();
		}
	}
}
