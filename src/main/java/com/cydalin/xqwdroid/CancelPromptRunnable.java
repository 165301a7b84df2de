package com.cydalin.xqwdroid;

/**
 * When declining, newGame decides between the new-game dialog (cancelable) and quitting.
 */
final class CancelPromptRunnable implements Runnable {
	final SubmitFailedPromptRunnable parent;

	CancelPromptRunnable(SubmitFailedPromptRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		if (parent.newGame) {
			parent.activity.showNewGameDialog(true);
		} else {
			parent.activity.saveAndQuit();
		}
	}
}
