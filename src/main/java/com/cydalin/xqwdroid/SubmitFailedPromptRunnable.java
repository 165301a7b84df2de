package com.cydalin.xqwdroid;

/**
 * Offers to retry a failed submission; newGame is passed on to both outcomes.
 */
final class SubmitFailedPromptRunnable implements Runnable {
	final GameActivity activity;
	final boolean newGame;

	SubmitFailedPromptRunnable(GameActivity activity, boolean newGame) {
		this.activity = activity;
		this.newGame = newGame;
	}

	@Override
	public final void run() {
		activity.showConfirm("比赛结果提交失败，是否尝试再次提交？" +
			"如不提交则会被扣分。", new RetryPromptRunnable(this),
				new CancelPromptRunnable(this));
	}
}
