/*
 * Click handler that stores its fixed value into slot 0 of a shared array, then runs the given
 * action, so the action already sees the new value.
 */
package com.cydalin.xqwdroid;

import android.view.View;

final class SelectOptionListener implements View.OnClickListener {
	final GameActivity activity;
	final int[] holder;
	final int value;
	final Runnable action;

	SelectOptionListener(GameActivity activity, int[] holder,
			int value, Runnable action) {
		this.activity = activity;
		this.holder = holder;
		this.value = value;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		holder[0] = value;
		action.run();
	}
}
