/*
 * Shows a toast, in the owning listener's context, saying the user cancelled authorization.
 */
package com.cydalin.xqwdroid;

final class AuthCancelRunnable implements Runnable {
	WeiboAuthClickListener owner;

	AuthCancelRunnable(WeiboAuthClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		DialogUtil.showToast(owner.context, "用户取消授权");
	}
}
