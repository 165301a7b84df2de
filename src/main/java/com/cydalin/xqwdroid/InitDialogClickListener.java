package com.cydalin.xqwdroid;

import android.content.DialogInterface;

final class InitDialogClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;

	InitDialogClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flag is committed synchronously before the new-game dialog opens, so the first-run dialog is not
		// shown again.
		dialog.dismiss();
		activity.preferences.edit().putBoolean("init", true).commit();
		activity.showNewGameDialog(false);
	}
}
