package com.cydalin.xqwdroid;

import android.content.DialogInterface;

/**
 * Applies the opponent stored in levels[0], which LevelChoiceListener fills as the user picks, then
 * requests a new game.
 */
final class LevelConfirmListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final int[] levels;

	LevelConfirmListener(GameActivity activity, int[] levels) {
		this.activity = activity;
		this.levels = levels;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.opponentIndex = levels[0];
		activity.newGameOnServer();
	}
}
