/*
 * Click handler that opens the feedback dialog for the activity, passing the activity's email
 * field.
 */
package com.cydalin.xqwdroid;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final GameActivity activity;

	ShareClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DialogUtil.showFeedbackDialog(activity, activity.email);
	}
}
