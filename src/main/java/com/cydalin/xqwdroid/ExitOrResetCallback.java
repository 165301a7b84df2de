package com.cydalin.xqwdroid;

/**
 * After the server replies, either resets by leaving the arena or closes it; the reply itself is
 * ignored.
 */
final class ExitOrResetCallback implements StringCallback {
	final GameActivity activity;
	final boolean reset;

	ExitOrResetCallback(GameActivity activity, boolean reset) {
		this.activity = activity;
		this.reset = reset;
	}

	@Override
	public final void onResult(String result) {
		if (reset) {
			activity.showNewGameDialog(false);
		} else {
			activity.saveAndQuit();
		}
	}
}
