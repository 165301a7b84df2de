/*
 * Sends the feedback body and headers off the UI thread, then turns the SUGGEST-RESULT response
 * header into a toast through the owning listener. Only "ok" dismisses the feedback dialog.
 * "expired" reruns the owner's captcha loader, and every other result leaves the dialog open so
 * the user can correct the entry and retry.
 */
package com.cydalin.xqwdroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

final class SuggestTask extends AsyncTask<Void, Void, String> {
	final SuggestClickListener owner;
	final ByteArrayBuffer body;
	final LinkedHashMap<String, List<String>> headers;
	final ProgressDialog progress;

	SuggestTask(SuggestClickListener owner, ByteArrayBuffer body,
			LinkedHashMap<String, List<String>> headers, ProgressDialog progress) {
		this.owner = owner;
		this.body = body;
		this.headers = headers;
		this.progress = progress;
	}

	private String requestSuggest() {
		HashMap<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
		try {
			HttpUtil.request("https://www.chessapp.example/users/?cmd=suggest&referer=xqwdroid",
					body, headers, responseHeaders);
			// If the header is absent or has no values, getFirstValue returns null, which is
			// handled the same way as an IOException.
			return DialogUtil.getFirstValue(responseHeaders, "SUGGEST-RESULT");
		} catch (IOException e) {
			DialogUtil.logError(e);
			return null;
		}
	}

	@Override
	protected final String doInBackground(Void... nothing) {
		return requestSuggest();
	}

	@Override
	protected final void onPostExecute(String result) {
		// Dismissed before any branch, because the user cannot cancel this dialog.
		progress.dismiss();
		if (result == null) {
			owner.showMessage("无法访问用户中心，请稍后再试");
		} else if (result.equals("ok")) {
			owner.showMessage("我们会尽快回复您的意见反馈，感谢您对我们的支持");
			owner.dialog.dismiss();
		} else if (result.equals("empty")) {
			owner.showMessage("所有信息(Email、内容、验证码)都是必填的");
		} else if (result.equals("email")) {
			owner.showMessage("Email不符合规格");
		} else if (result.equals("captcha")) {
			owner.showMessage("验证码错误，请重新输入");
		} else if (result.equals("expired")) {
			owner.showMessage("验证码已过期，请重新输入");
			owner.onExpired.run();
		} else {
			owner.showMessage("非常抱歉，用户中心故障，请稍后再试……");
		}
	}
}
