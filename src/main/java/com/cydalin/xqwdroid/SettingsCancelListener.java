/*
 * Applies the settings dialog's controls when it is cancelled, copying each checkbox and the
 * board-style spinner into board-view or activity fields and then redrawing the board. The widgets
 * are captured at construction, so the listener must be built with the same controls the dialog
 * shows.
 */
package com.cydalin.xqwdroid;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

final class SettingsCancelListener implements DialogInterface.OnCancelListener {
	final GameActivity activity;
	final CheckBox highlight, nightMode, showCaptures, showToolbar, statusBar;
	final CheckBox keepScreen, animation, sound, allowResign;
	final CheckBox gameOverAlert, autoSelect;
	final Spinner boardStyles;

	/**
	 * boardStyles comes third, after nightMode, unlike the field order; most parameters share the
	 * CheckBox type, so a swapped argument still compiles and silently maps a box to the wrong
	 * setting.
	 */
	SettingsCancelListener(GameActivity activity,
			CheckBox highlight, CheckBox nightMode, Spinner boardStyles,
			CheckBox showCaptures, CheckBox showToolbar, CheckBox statusBar,
			CheckBox keepScreen, CheckBox animation, CheckBox sound,
			CheckBox allowResign, CheckBox gameOverAlert, CheckBox autoSelect) {
		this.activity = activity;
		this.highlight = highlight;
		this.nightMode = nightMode;
		this.boardStyles = boardStyles;
		this.showCaptures = showCaptures;
		this.showToolbar = showToolbar;
		this.statusBar = statusBar;
		this.keepScreen = keepScreen;
		this.animation = animation;
		this.sound = sound;
		this.allowResign = allowResign;
		this.gameOverAlert = gameOverAlert;
		this.autoSelect = autoSelect;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.boardView.hoverEnabled = highlight.isChecked();
		activity.boardView.setDarkMode(nightMode.isChecked());
		// The spinner's zero-based selected position is passed as the piece-set index.
		activity.boardView.setPieceSet(boardStyles.getSelectedItemPosition());
		activity.boardView.showCaptures = showCaptures.isChecked();
		activity.boardView.toolbarVisible = showToolbar.isChecked();
		// The message shows only on an actual change.
		if (activity.statusBarShown != statusBar.isChecked()) {
			// The two values differ here, so flipping the flag sets it to the checkbox value.
			activity.statusBarShown = !activity.statusBarShown;
			activity.showToast("状态栏设置已更改，下次启动时才会生效", true);
		}
		activity.setKeepScreenOn(keepScreen.isChecked());
		activity.animationEnabled = animation.isChecked();
		activity.soundEnabled = sound.isChecked();
		activity.allowResign = allowResign.isChecked();
		activity.gameoverAlert = gameOverAlert.isChecked();
		activity.autoSelect = autoSelect.isChecked();
		// The redraw runs last so it reads every value set above.
		activity.updateBoardView(false);
	}
}
