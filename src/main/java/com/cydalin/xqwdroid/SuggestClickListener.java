/*
 * Handles the feedback dialog's confirm button. It copies the typed email into values[0], then
 * requires the email, the feedback text and the captcha to be filled. It then starts SuggestTask,
 * sending the text as a UTF-8 body and the other fields as headers. Because values is the caller's
 * array, the caller sees the typed email whatever the outcome.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.util.StringUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

final class SuggestClickListener implements View.OnClickListener {
	final Context context;
	final String[] values;
	final EditText emailField;
	final EditText contentField;
	final EditText captchaField;
	final String sessionId;
	final AlertDialog dialog;
	/**
	 * SuggestTask runs this when the result is "expired"; DialogUtil passes the captcha loader
	 * here, so a new image is fetched.
	 */
	final Runnable onExpired;

	SuggestClickListener(Context context, String[]values, EditText emailField, EditText contentField,
			EditText captchaField, String sessionId, AlertDialog dialog, Runnable onExpired) {
		this.context = context;
		this.values = values;
		this.emailField = emailField;
		this.contentField = contentField;
		this.captchaField = captchaField;
		this.sessionId = sessionId;
		this.dialog = dialog;
		this.onExpired = onExpired;
	}

	final void showMessage(String message) {
		DialogUtil.showToast(context, message);
	}

	@Override
	public final void onClick(View v) {
		// Written before validation, so even a rejected entry reaches the shared array and
		// pre-fills the field when the same array is passed to showFeedbackDialog again.
		values[0] = emailField.getText().toString();
		String suggest = contentField.getText().toString();
		String captcha = captchaField.getText().toString();
		if (StringUtil.isBlank(values[0]) ||
				StringUtil.isBlank(suggest) || StringUtil.isBlank(captcha)) {
			showMessage("所有信息(Email、内容、验证码)都是必填的");
			return;
		}

		ProgressDialog progress = DialogUtil.showUserCenterProgress(context);
		LinkedHashMap<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		DialogUtil.putSingleValue(parameters, "Suggest-Email", values[0]);
		DialogUtil.putSingleValue(parameters, "Suggest-SessionId", sessionId);
		DialogUtil.putSingleValue(parameters, "Suggest-Captcha", captcha);
		// Declares the body as UTF-8 text, matching the encoding used to build it below.
		DialogUtil.putSingleValue(parameters, "Content-Type", "text/plain;charset=UTF-8");

		ByteArrayBuffer body = new ByteArrayBuffer();
		try {
			body.add(suggest.getBytes("UTF-8"));
		} catch (IOException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
		new SuggestTask(this, body, parameters, progress).execute();
	}
}
