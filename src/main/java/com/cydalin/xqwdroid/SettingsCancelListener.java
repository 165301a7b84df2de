package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * Applies every dialog choice to the activity when the settings dialog is cancelled, then
 * reapplies settings once.
 */
final class SettingsCancelListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;
	final CheckBox optHoverMove, optLongClick, optShowMoves, optToolbar, optSounds;
	final CheckBox optFullScreen, optBottomHint, optFilledSquare, optBackPosition;
	final CheckBox optCenterText, optThumbnailBg;
	final Spinner optPieceSet;

	SettingsCancelListener(GameActivity activity,
			CheckBox optHoverMove, CheckBox optLongClick, Spinner optPieceSet,
			CheckBox optShowMoves, CheckBox optToolbar, CheckBox optSounds,
			CheckBox optFullScreen, CheckBox optBottomHint, CheckBox optFilledSquare,
			CheckBox optBackPosition, CheckBox optCenterText, CheckBox optThumbnailBg) {
		this.activity = activity;
		this.optHoverMove = optHoverMove;
		this.optLongClick = optLongClick;
		this.optPieceSet = optPieceSet;
		this.optShowMoves = optShowMoves;
		this.optToolbar = optToolbar;
		this.optSounds = optSounds;
		this.optFullScreen = optFullScreen;
		this.optBottomHint = optBottomHint;
		this.optFilledSquare = optFilledSquare;
		this.optBackPosition = optBackPosition;
		this.optCenterText = optCenterText;
		this.optThumbnailBg = optThumbnailBg;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.boardView.hoverEnabled = optHoverMove.isChecked();
		// The long-click box drives dark mode, not a long-click option.
		activity.boardView.setDarkMode(optLongClick.isChecked());
		activity.boardView.setPieceSet(optPieceSet.getSelectedItemPosition());
		activity.boardView.showCaptures = optShowMoves.isChecked();
		activity.boardView.toolbarVisible = optToolbar.isChecked();
		// The sounds box drives the status bar flag; the message shows only on an actual change.
		if (activity.statusBarShown != optSounds.isChecked()) {
			activity.statusBarShown = !activity.statusBarShown;
			activity.showToast("状态栏设置已更改，下次启动时才会生效", true);
		}
		activity.setKeepScreenOn(optFullScreen.isChecked());
		activity.animationEnabled = optBottomHint.isChecked();
		activity.soundEnabled = optFilledSquare.isChecked();
		activity.allowResign = optBackPosition.isChecked();
		activity.gameoverAlert = optCenterText.isChecked();
		activity.autoSelect = optThumbnailBg.isChecked();
		// Must run last so it sees all the fields set above.
		activity.updateBoardView(false);
	}
}
