/*
 * Brings the new-game dialog's views in line with the mode held in mode[0]. It checks only the
 * radio button at that index, so an out-of-range mode leaves none checked, and shows the matching
 * level, handicap or booth panels.
 */
package com.cydalin.xqwdroid;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

final class ModeViewsRunnable implements Runnable {
	final GameActivity activity;
	final int mode[];
	final RadioButton buttons[];
	final View levelView, handicapView, boothView;
	final EditText boothLevelInput;

	ModeViewsRunnable(GameActivity activity, int mode[],
			RadioButton buttons[], View levelView,
			View handicapView, View boothView,
			EditText boothLevelInput) {
		this.activity = activity;
		this.mode = mode;
		this.buttons = buttons;
		this.levelView = levelView;
		this.handicapView = handicapView;
		this.boothView = boothView;
		this.boothLevelInput = boothLevelInput;
	}

	@Override
	public final void run() {
		int m = mode[0];
		for (int i = 0; i < buttons.length; i ++) {
			buttons[i].setChecked(i == m);
		}
		// Mode 2 asks for the booth level, mode 3 only for the handicap
		if (m == 2) {
			levelView.setVisibility(View.GONE);
			handicapView.setVisibility(View.GONE);
			boothView.setVisibility(View.VISIBLE);
			// The booth level is stored zero-based and shown one-based: a stored 4 appears as 5,
			// and the hint runs from 1 to maxLevel() + 1.
			boothLevelInput.
				setText((activity.boothLevel + 1) + "");
			boothLevelInput.setHint("1-" +
				(activity.maxLevel() + 1));
		} else if (m == 3) {
			levelView.setVisibility(View.GONE);
			handicapView.setVisibility(View.VISIBLE);
			boothView.setVisibility(View.GONE);
		} else {
			// Any mode other than 2 or 3 shows both the level and the handicap panels.
			levelView.setVisibility(View.VISIBLE);
			handicapView.setVisibility(View.VISIBLE);
			boothView.setVisibility(View.GONE);
		}
	}
}
