package com.cydalin.xqwdroid;

/**
 * Tells the user an account is needed and opens the new-game dialog.
 */
final class LoginRequiredRunnable implements Runnable {
	final GameActivity activity;

	LoginRequiredRunnable(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showToast("您必须用象棋巫师帐号登录，才能使用象棋巫师竞技场，" +
			"注册象棋巫师帐号是免费的", true);
		activity.showNewGameDialog(false);
	}
}
