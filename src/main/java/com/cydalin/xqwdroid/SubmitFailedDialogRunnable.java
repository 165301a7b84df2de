/*
 * Asks whether to resubmit a failed result, passing itself to both choices: retry resubmits
 * result, and skip shows the game-over dialog with it.
 */
package com.cydalin.xqwdroid;

final class SubmitFailedDialogRunnable implements Runnable {
	final GameActivity activity;
	final String result;

	SubmitFailedDialogRunnable(GameActivity activity, String result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void run() {
		activity.showConfirm("比赛结果提交失败，是否尝试再次提交？" +
			"如不提交则会被扣分。", new RetrySubmitRunnable(this),
				new SkipSubmitRunnable(this));
	}
}
