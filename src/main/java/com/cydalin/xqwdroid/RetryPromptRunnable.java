/*
 * Serves as the retry branch of its parent prompt, reading activity and newGame from that parent
 * when run.
 */
package com.cydalin.xqwdroid;

/**
 * Retries suspendGame with the same flag.
 */
final class RetryPromptRunnable implements Runnable {
	final SubmitFailedPromptRunnable parent;

	RetryPromptRunnable(SubmitFailedPromptRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.suspendGame(parent.newGame);
	}
}
