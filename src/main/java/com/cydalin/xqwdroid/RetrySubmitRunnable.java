/*
 * The retry branch of a submit-failed prompt resubmits the game-over result held by its parent.
 */
package com.cydalin.xqwdroid;

final class RetrySubmitRunnable implements Runnable {
	final SubmitFailedDialogRunnable parent;

	RetrySubmitRunnable(SubmitFailedDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.submitGameOver(parent.result);
	}
}
