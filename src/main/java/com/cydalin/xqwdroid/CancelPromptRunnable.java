package com.cydalin.xqwdroid;

/**
 * When declining, retry decides between leaving the arena with true and closing it.
 */
final class CancelPromptRunnable implements Runnable {
	final SubmitFailedPromptRunnable parent;

	CancelPromptRunnable(SubmitFailedPromptRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		if (parent.retry) {
			parent.activity.leaveArena(true);
		} else {
			parent.activity.closeArena();
		}
	}
}
