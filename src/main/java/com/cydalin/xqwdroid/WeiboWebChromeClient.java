/*
 * Copies the WebView's loading progress, 0 to 100 as WebChromeClient reports it, onto the given
 * progress bar.
 */
package com.cydalin.xqwdroid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class WeiboWebChromeClient extends WebChromeClient {
	ProgressBar progressBar;

	WeiboWebChromeClient(ProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		progressBar.setProgress(progress);
	}
}
