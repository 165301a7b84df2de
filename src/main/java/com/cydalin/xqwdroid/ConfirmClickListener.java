package com.cydalin.xqwdroid;

import android.content.DialogInterface;

/**
 * Loads the arena game when confirmed, passing resume through as silent.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final boolean resume;

	ConfirmClickListener(GameActivity activity, boolean resume) {
		this.activity = activity;
		this.resume = resume;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.loadGame(resume);
	}
}
