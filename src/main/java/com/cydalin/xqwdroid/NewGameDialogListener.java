package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.cydalin.util.Numbers;

/**
 * Dialog button handler that copies the chosen mode, booth level, level and handicap into the activity
 * and restarts the game.
 */
final class NewGameDialogListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	final int[] modeValue;
	final EditText boothLevelInput;
	final Spinner levelSpinner, handicapSpinner;

	NewGameDialogListener(GameActivity activity, int[] modeValue,
			EditText boothLevelInput, Spinner levelSpinner, Spinner handicapSpinner) {
		this.activity = activity;
		this.modeValue = modeValue;
		this.boothLevelInput = boothLevelInput;
		this.levelSpinner = levelSpinner;
		this.handicapSpinner = handicapSpinner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.arenaMode = false;
		activity.gameMode = modeValue[0];
		// Only mode 2 reads the booth level field; the typed value is clamped to 1..maxLevel()+1 and
		// stored zero-based, so "3" becomes boothLevel 2.
		if (activity.gameMode == 2) {
			activity.boothLevel = Numbers.toIntInRange(boothLevelInput.getText().
					toString(), 1, activity.maxLevel() + 1) - 1;
			activity.lastRetractTime = System.currentTimeMillis();
		}
		activity.level = levelSpinner.getSelectedItemPosition();
		activity.handicap = handicapSpinner.getSelectedItemPosition();
		// Clears leftover status text from the previous game before restartGame redraws.
		activity.boardView.statusBottom = activity.boardView.statusMiddle = "";
		activity.restartGame();
	}
}
