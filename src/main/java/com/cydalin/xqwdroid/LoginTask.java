/*
 * Sends the login request off the UI thread and turns the server's reply into a user message and
 * an outcome. The background step fills responses and only logs I/O errors, so a failed request
 * shows up as a missing LOGIN-RESULT. onPostExecute reads that value and then does one of three
 * things: it shows the error dialog again, passes the login string to the callback, or runs the
 * cancel action.
 */
package com.cydalin.xqwdroid;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.util.HttpUtil;
import com.cydalin.util.Numbers;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

final class LoginTask extends AsyncTask {
	private HashMap responses = new HashMap();
	LoginClickListener owner;
	ByteArrayBuffer body;
	LinkedHashMap headers;

	LoginTask(LoginClickListener owner, ByteArrayBuffer body, LinkedHashMap headers) {
		super();
		this.owner = owner;
		this.body = body;
		this.headers = headers;
	}

	/**
	 * Returns null whether or not the request works; the outcome is read from responses, not from
	 * the task result.
	 */
	private Void sendRequest() {
		try {
			HttpUtil.request("https://www.chess-site.example/xqarena/", body, headers, responses);
		} catch (IOException e) {
			DialogUtil.logError(e);
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return sendRequest();
	}

	@Override
	protected final void onPostExecute(Object result) {
		owner.progressDialog.dismiss();
		// Only a wrong user name or password keeps the login dialog open
		boolean showError = false;
		String r = DialogUtil.getFirstValue(responses, "LOGIN-RESULT"), login;
		if (r == null) {
			owner.showToast("无法访问用户中心，请稍后再试");
			login = null;
		} else if (r.equals("error")) {
			owner.showToast("用户名或密码不正确");
			showError = true;
			login = null;
		} else if (r.equals("noretry")) {
			owner.showToast("您的密码已经连续5次输入错误，请过5分钟再做尝试");
			login = null;
		} else if (r.equals("obsolete")) {
			owner.showToast("象棋巫师用户中心已升级，您必须安装最新版本的象棋巫师才能登录。\n" +
					"象棋巫师升级到新版后，原有的功能和成绩记录将完全保留，请放心使用。");
			login = null;
		} else if (r.equals("invalid")) {
			owner.showToast("您所提交的数据有错误，请退出并重新运行象棋巫师，然后再次尝试");
			login = null;
		} else if (r.equals("ok") || r.startsWith("ok ")) {
			// On success the typed password is replaced by the returned cookie, which is saved
			// only when remember is set; otherwise an empty password is stored.
			owner.credentials.password = DialogUtil.getFirstValue(responses, "LOGIN-COOKIE");
			PreferenceManager.getDefaultSharedPreferences(owner.context).
					edit().putString("username", owner.credentials.username).
					putString("password", owner.credentials.remember ?
					owner.credentials.password : "").
					putBoolean("remember", owner.credentials.remember).
					commit();
			// The login value is whatever follows "ok ": "ok" gives an empty string and "ok abc"
			// gives "abc".
			login = r.length() < 3 ? "" : r.substring(3);
		} else if (r.startsWith("nopoints ")) {
			// The amount starts at index 9, right after "nopoints "; "nopoints 500" passes 500 to
			// formatMoney.
			owner.showToast("您的帐户余额不足" + DialogUtil.formatMoney(Numbers.toInt(r.substring(9)))
					+ "元，充值或升级到VIP选手后才能使用此功能");
			login = null;
		} else {
			owner.showToast("非常抱歉，用户中心故障，请稍后再试……");
			login = null;
		}

		if (showError) {
			owner.errorDialog.show();
		} else {
			owner.errorDialog.dismiss();
			if (login != null) {
				// A successful login goes to the callback; every other non-error outcome runs
				// onCancel if one was given.
				owner.callback.onResult(login);
			} else if (owner.onCancel != null) {
				owner.onCancel.run();
			}
		}
	}
}
