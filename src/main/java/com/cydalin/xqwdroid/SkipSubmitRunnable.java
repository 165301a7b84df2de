/*
 * The skip branch of a submit-failed prompt goes straight to the game-over dialog with the
 * unsubmitted result.
 */
package com.cydalin.xqwdroid;

final class SkipSubmitRunnable implements Runnable {
	final SubmitFailedDialogRunnable parent;

	SkipSubmitRunnable(SubmitFailedDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.showGameOverDialog(parent.result);
	}
}
