/*
 * Submits a registration form off the UI thread and reports the REGISTER-RESULT value to the user
 * through the owning listener. An I/O error is logged and leaves the result null, which is
 * reported as the server being unreachable. Only "ok" dismisses the owner's dialog, so the user
 * can correct other errors and resend. "expired" also runs the owner's onExpired action.
 */
package com.cydalin.xqwdroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cydalin.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

final class RegisterTask extends AsyncTask {
	private RegisterClickListener owner;
	private LinkedHashMap postData;
	private ProgressDialog progressDialog;
	private String username;

	RegisterTask(RegisterClickListener owner, LinkedHashMap postData,
			ProgressDialog progressDialog, String username) {
		super();
		this.owner = owner;
		this.postData = postData;
		this.progressDialog = progressDialog;
		this.username = username;
	}

	private String submitRegistration() {
		String r = null;
		HashMap cookies = new HashMap();
		try {
			// The answer is the REGISTER-RESULT entry of the map the request fills; a missing
			// entry gives null, the same as a failed request.
			HttpUtil.request("https://www.chess-site.example/users/?cmd=register", postData, null, cookies);
			r = DialogUtil.getFirstValue(cookies, "REGISTER-RESULT");
		} catch (IOException e) {
			DialogUtil.logError(e);
		}
		return r;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return submitRegistration();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String r = (String) result;
		progressDialog.dismiss();
		if (r == null) {
			owner.showMessage("无法访问用户中心，请稍后再试");
		} else if (r.equals("ok")) {
			owner.showMessage("您已成功注册了帐号[" + username + "]，现在就可以登录了");
			owner.dialog.dismiss();
		} else if (r.equals("empty")) {
			owner.showMessage("所有信息(用户名、密码、Email、验证码)都是必填的");
		} else if (r.equals("email")) {
			owner.showMessage("Email不符合规格");
		} else if (r.equals("tooshort")) {
			owner.showMessage("用户名和密码都不能少于6个字符");
		} else if (r.equals("toolong")) {
			owner.showMessage("用户名不能超过15个字符");
		} else if (r.equals("username")) {
			owner.showMessage("已经存在同样的用户名");
		} else if (r.equals("captcha")) {
			owner.showMessage("验证码错误，请重新输入");
		} else if (r.equals("expired")) {
			owner.showMessage("验证码已过期，请重新输入");
			owner.onExpired.run();
		} else {
			owner.showMessage("非常抱歉，用户中心故障，请稍后再试……");
		}
	}
}
