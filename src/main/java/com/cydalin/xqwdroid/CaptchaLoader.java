/*
 * Starts a new CaptchaFetchTask on each run, since an AsyncTask executes only once, so one loader
 * can fetch the image again and again.
 */
package com.cydalin.xqwdroid;

import android.content.Context;
import android.widget.ImageView;

final class CaptchaLoader implements Runnable {
	final String sessionId;
	final Context context;
	final ImageView imageView;

	CaptchaLoader(String sessionId, Context context, ImageView imageView) {
		this.sessionId = sessionId;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		new CaptchaFetchTask(this).execute();
	}
}
