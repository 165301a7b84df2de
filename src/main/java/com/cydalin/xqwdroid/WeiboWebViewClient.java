/*
 * Watches the WebView for the redirect back to the site's callback page, catching it both when a
 * load is overridden and when a page starts. Either path calls handleRedirect, which closes the
 * dialog, puts the code parameter into the shared credentials and runs the callback when a code
 * was found.
 */
package com.cydalin.xqwdroid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cydalin.util.StringUtil;
import com.cydalin.xqwdroid.account.Credentials;

final class WeiboWebViewClient extends WebViewClient {
	// Ensures the redirect is handled only once
	private boolean finished = false;
	ProgressBar progressBar;
	Dialog dialog;
	Credentials credentials;
	Runnable callback;

	WeiboWebViewClient(ProgressBar progressBar, Dialog dialog,
			Credentials credentials, Runnable callback) {
		super();
		this.progressBar = progressBar;
		this.dialog = dialog;
		this.credentials = credentials;
		this.callback = callback;
	}

	private void handleRedirect(String url) {
		if (finished) {
			return;
		}
		finished = true;
		dialog.dismiss();
		// Replacing the first '#' with '?' lets a code carried in the fragment be read as a query
		// parameter: a URL ending in #code=abc gives abc.
		Uri uri = Uri.parse(url.replaceFirst("#", "?"));
		credentials.code = uri.getQueryParameter("code");
		if (! StringUtil.isEmpty(credentials.code) && callback != null) {
			callback.run();
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith("https://www.chess-site.example/wizard/weibo.htm")) {
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("https://www.chess-site.example/wizard/weibo.htm")) {
			handleRedirect(url);
			// Returning true stops the WebView from loading the callback page itself.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
