/*
 * Ignores the returned string; on any result it opens the new-game dialog when newGame is set,
 * otherwise saves and quits.
 */
package com.cydalin.xqwdroid;

final class ExitOrResetCallback implements StringCallback {
	final GameActivity activity;
	final boolean newGame;

	ExitOrResetCallback(GameActivity activity, boolean newGame) {
		this.activity = activity;
		this.newGame = newGame;
	}

	@Override
	public final void onResult(String result) {
		if (newGame) {
			activity.showNewGameDialog(false);
		} else {
			activity.saveAndQuit();
		}
	}
}
