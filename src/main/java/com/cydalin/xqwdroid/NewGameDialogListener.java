package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.cydalin.util.Util;

/**
 * Dialog button handler that copies the chosen mode, time limit, level and side into the activity
 * and restarts the game.
 */
final class NewGameDialogListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final int[] modeValue;
	final EditText limitInput;
	final Spinner levelSpinner, sideSpinner;

	NewGameDialogListener(GameActivity activity, int[] modeValue,
			EditText limitInput, Spinner levelSpinner, Spinner sideSpinner) {
		this.activity = activity;
		this.modeValue = modeValue;
		this.limitInput = limitInput;
		this.levelSpinner = levelSpinner;
		this.sideSpinner = sideSpinner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.gameOver = false;
		activity.mode = modeValue[0];
		// Only mode 2 reads the limit field; the typed value is clamped to 1..getLimitMax()+1 and
		// stored zero-based, so "3" becomes limitIndex 2.
		if (activity.mode == 2) {
			activity.limitIndex = Util.parseInt(limitInput.getText().
					toString(), 1, activity.getLimitMax() + 1) - 1;
			activity.startTime = System.currentTimeMillis();
		}
		activity.level = levelSpinner.getSelectedItemPosition();
		activity.side = sideSpinner.getSelectedItemPosition();
		// Clears leftover status text from the previous game before startGame redraws.
		activity.boardView.statusBottom = activity.boardView.statusMiddle = "";
		activity.startGame();
	}
}
