package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.xqwdroid.account.Credentials;

import java.util.LinkedHashMap;

/**
 * Reads the login form, stores it in the shared credentials, and posts a login request with the
 * given command.
 */
final class LoginClickListener implements View.OnClickListener {
	Context context;
	Credentials credentials;
	EditText usernameField, passwordField;
	CheckBox rememberBox;
	ProgressDialog progressDialog;
	String command;
	AlertDialog errorDialog;
	StringCallback callback;
	Runnable onSuccess;

	LoginClickListener(Context context, Credentials credentials,
			EditText usernameField, EditText passwordField, CheckBox rememberBox,
			ProgressDialog progressDialog, String command,
			AlertDialog errorDialog, StringCallback callback, Runnable onSuccess) {
		super();
		this.context = context;
		this.credentials = credentials;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.rememberBox = rememberBox;
		this.progressDialog = progressDialog;
		this.command = command;
		this.errorDialog = errorDialog;
		this.callback = callback;
		this.onSuccess = onSuccess;
	}

	final void showToast(String s) {
		DialogUtil.showToast(context, s);
	}

	@Override
	public final void onClick(View v) {
		credentials.username = usernameField.getText().toString();
		credentials.password = passwordField.getText().toString();
		// Empty name or password stops here, before the progress dialog shows and before any
		// request is sent.
		if (credentials.username.length() == 0 ||
				credentials.password.length() == 0) {
			showToast("用户名和密码不能为空");
			return;
		}
		credentials.remember = rememberBox.isChecked();
		progressDialog.show();
		// The body carries only the command; the credentials travel as request headers.
		ByteArrayBuffer body = new ByteArrayBuffer();
		body.add(("cmd=" + command).getBytes());
		// This local map shadows the credentials field, so the Credentials object is reached
		// through this.credentials below.
		LinkedHashMap credentials = new LinkedHashMap();
		DialogUtil.putSingleValue(credentials, "Content-Type",
				"application/x-www-form-urlencoded");
		DialogUtil.putSingleValue(credentials, "Login-UserName",
				DialogUtil.utf8ToIso88591(this.credentials.username));
		DialogUtil.putSingleValue(credentials, "Login-Password",
				this.credentials.password);
		DialogUtil.putSingleValue(credentials, "Login-Charset", "UTF-8");
		DialogUtil.putSingleValue(credentials, "Login-Version", "5.3");

		new LoginTask(this, body, credentials).execute(new Void[0]);
	}
}
