/*
 * Starts the Weibo OAuth flow in a dialog holding a WebView, or skips it when a code is already
 * stored. The dialog comes from the context when that context is a DialogHost; otherwise a new
 * Dialog is made. WeiboWebViewClient catches the redirect, stores the code in the shared
 * credentials and runs onSuccess. Cancelling the dialog runs AuthCancelRunnable instead.
 */
package com.cydalin.xqwdroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cydalin.util.StringUtil;
import com.cydalin.xqwdroid.account.Credentials;

final class WeiboAuthClickListener implements View.OnClickListener {
	Credentials credentials;
	Runnable onSuccess;
	Context context;

	WeiboAuthClickListener(Credentials credentials, Runnable onSuccess,
			Context context) {
		super();
		this.credentials = credentials;
		this.onSuccess = onSuccess;
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		// A click reuses an authorization code that was already obtained
		if (v != null && ! StringUtil.isEmpty(credentials.code)) {
			onSuccess.run();
			return;
		}

		AuthCancelRunnable cancel = new AuthCancelRunnable(this);

		View layout = LayoutInflater.from(context).
				inflate(R.layout.weibo, DialogHost.container);
		Dialog dialog;
		if (context instanceof DialogHost) {
			dialog = ((DialogHost) context).getDialog();
		} else {
			dialog = new Dialog(context);
		}
		dialog.setTitle("新浪微博登录");
		dialog.setContentView(layout);
		dialog.setOnCancelListener(new DialogCancelRunnableListener(cancel));

		ProgressBar progressBar = layout.findViewById(R.id.weibo_progress);
		WebView webView = layout.findViewById(R.id.weibo_webview);
		// The code reaches onSuccess only through this client, which also dismisses the dialog
		// once the redirect arrives.
		webView.setWebViewClient(new WeiboWebViewClient(progressBar,
				dialog, credentials, onSuccess));
		webView.setWebChromeClient(new WeiboWebChromeClient(progressBar));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=" +
				"YOUR_WEIBO_CLIENT_ID" + "&response_type=code&display=mobile" +
				"&redirect_uri=" + StringUtil.encodeUrl("https://www.chess-site.example/wizard/weibo.htm"));

		dialog.show();
	}
}
