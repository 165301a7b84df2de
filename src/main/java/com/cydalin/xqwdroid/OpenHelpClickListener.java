/*
 * Click listener that opens the registration dialog for its stored context.
 */
package com.cydalin.xqwdroid;

import android.content.Context;
import android.view.View;

final class OpenHelpClickListener implements View.OnClickListener {
	private Context context;

	OpenHelpClickListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		DialogUtil.showRegisterDialog(context);
	}
}
