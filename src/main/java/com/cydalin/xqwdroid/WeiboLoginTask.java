/*
 * Exchanges the stored Weibo authorization code for site credentials off the UI thread. The
 * request fills cookies and I/O errors are only logged, so a failed request looks like a missing
 * LOGIN-RESULT. On "login", the returned user name and cookie are written to the credentials and
 * to the starter's text fields. The first of its listeners is then clicked with a null view,
 * carrying on as if the user had pressed it.
 */
package com.cydalin.xqwdroid;

import android.os.AsyncTask;

import com.cydalin.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

final class WeiboLoginTask extends AsyncTask {
	private HashMap cookies = new HashMap();
	WeiboLoginStarter owner;

	WeiboLoginTask(WeiboLoginStarter starter) {
		super();
		this.owner = starter;
	}

	private Void requestWeiboLogin() {
		LinkedHashMap postData = new LinkedHashMap();
		DialogUtil.putSingleValue(postData, "Login-WeiboCode",
				owner.credentials.code);
		DialogUtil.putSingleValue(postData, "Login-Charset", "UTF-8");
		try {
			HttpUtil.request("https://www.chess-site.example/users/?cmd=weibo", postData, null, cookies);
		} catch (IOException e) {
			DialogUtil.logError(e);
		}
		return null;
	}

	private void showMessage(String s) {
		DialogUtil.showToast(owner.context, s);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return requestWeiboLogin();
	}

	@Override
	protected final void onPostExecute(Object result) {
		owner.progressDialog.dismiss();
		String r = DialogUtil.getFirstValue(cookies, "LOGIN-RESULT");
		if (r == null) {
			showMessage("无法访问用户中心，请稍后再试");
		} else if (r.equals("register")) {
			showMessage("微博登录已关闭，请输入用户名和密码登录");
		} else if (r.equals("login")) {
			String username =
				DialogUtil.getFirstValue(cookies, "LOGIN-USERNAME");
			String password =
				DialogUtil.getFirstValue(cookies, "LOGIN-COOKIE");
			// Both values are needed; a login result missing either is treated as a server fault
			// and leaves credentials and fields unchanged.
			if (username == null || password == null) {
				showMessage("非常抱歉，用户中心故障，请稍后再试……");
				return;
			}
			owner.credentials.username = DialogUtil.iso88591ToUtf8(username);
			owner.credentials.password = password;
			owner.usernameField.setText(owner.credentials.username);
			owner.passwordField.setText(owner.credentials.password);
			owner.listeners[0].onClick(null);
		} else if (r.equals("auth")) {
			showMessage("微博登录失败，请稍后再试");
		} else {
			showMessage("非常抱歉，用户中心故障，请稍后再试……");
		}
	}
}
