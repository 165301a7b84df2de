package com.cydalin.xqwdroid;

import android.content.Context;
import android.view.View;

/**
 * Button listener that opens the feedback dialog, filled with the game's saved email when the
 * context is the game.
 */
final class OpenSuggestDialogListener implements View.OnClickListener {
	private Context context;

	OpenSuggestDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		// Other contexts get a fresh one-element array holding "", so the email field starts
		// empty.
		DialogUtil.showFeedbackDialog(context, context instanceof GameActivity ?
				((GameActivity) context).email : new String[] {""});
	}
}
