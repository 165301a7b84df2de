/*
 * Builder whose created dialogs carry the activity's show and dismiss listeners and are not
 * cancelled by touches outside the dialog window.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.content.Context;

final class GameDialogBuilder extends AlertDialog.Builder {
	private GameActivity activity;

	GameDialogBuilder(GameActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final AlertDialog create() {
		AlertDialog dialog = super.create();
		dialog.setOnShowListener(activity.showListener);
		dialog.setOnDismissListener(activity.dismissListener);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
