/*
 * Handles the register button. It checks the form locally, stopping at the first failed check with
 * a toast: required fields first, then minimum lengths, then matching passwords. When all checks
 * pass, it sends the fields as single-valued request headers through RegisterTask while a progress
 * dialog is shown. The session id is the one the registration dialog used for its captcha.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cydalin.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;

final class RegisterClickListener implements View.OnClickListener {
	final Context context;
	final EditText usernameField;
	final EditText passwordField;
	final EditText emailField;
	final EditText captchaField;
	final EditText confirmField;
	final String sessionId;
	final AlertDialog dialog;
	final Runnable onExpired;

	RegisterClickListener(Context context, EditText usernameField, EditText passwordField, EditText emailField,
			EditText captchaField, EditText confirmField, String sessionId, AlertDialog dialog, Runnable onExpired) {
		this.context = context;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.emailField = emailField;
		this.captchaField = captchaField;
		this.confirmField = confirmField;
		this.sessionId = sessionId;
		this.dialog = dialog;
		this.onExpired = onExpired;
	}

	final void showMessage(String message) {
		DialogUtil.showToast(context, message);
	}

	@Override
	public final void onClick(View v) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		String email = emailField.getText().toString();
		String captcha = captchaField.getText().toString();
		// The password is tested with isEmpty, while the username, email and captcha use isBlank.
		if (StringUtil.isBlank(username) ||
				StringUtil.isBlank(email) || StringUtil.isBlank(captcha) ||
				StringUtil.isEmpty(password)) {
			showMessage("所有信息(用户名、密码、Email、验证码)都是必填的");
			return;
		}
		// The minimums are 3 characters for the username and 6 for the password, counted in Java
		// chars; for example, a 4-letter name with a 6-character password passes.
		if (username.length() < 3 ||
				password.length() < 6) {
			showMessage("用户名和密码都不能少于6个字符");
			return;
		}

		// The confirmation is read only after the earlier checks pass, and it must match exactly.
		String reenterPassword = confirmField.getText().toString();
		if (!password.equals(reenterPassword)) {
			showMessage("两遍密码不一致");
			return;
		}

		// Shown here and handed to RegisterTask together with the parameters.
		ProgressDialog progress = DialogUtil.showUserCenterProgress(context);
		// A LinkedHashMap keeps the headers in the order they are put.
		LinkedHashMap<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		// Only the username is re-encoded, so each header character carries one UTF-8 byte; for
		// example, a two-character Chinese name becomes six characters. Register-Charset names
		// UTF-8 as that byte encoding.
		DialogUtil.putSingleValue(parameters, "Register-UserName", DialogUtil.utf8ToIso88591(username));
		DialogUtil.putSingleValue(parameters, "Register-Password", password);
		DialogUtil.putSingleValue(parameters, "Register-Email", email);
		DialogUtil.putSingleValue(parameters, "Register-SessionId", sessionId);
		DialogUtil.putSingleValue(parameters, "Register-Captcha", captcha);
		DialogUtil.putSingleValue(parameters, "Register-Charset", "UTF-8");
		new RegisterTask(this, parameters, progress, username).execute();
	}
}
