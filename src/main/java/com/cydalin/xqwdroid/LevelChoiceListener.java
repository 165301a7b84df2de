/*
 * Writes the index of the tapped choice into slot 0 of a shared array for a later reader; each tap
 * overwrites the previous pick.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class LevelChoiceListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final int choice[];

	LevelChoiceListener(GameActivity activity, int choice[]) {
		this.activity = activity;
		this.choice = choice;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		choice[0] = which;
	}
}
