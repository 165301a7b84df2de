/*
 * Handles the login button. It copies the typed user name and password into the shared credentials
 * and stops if either is empty. Otherwise it shows the progress dialog and starts a LoginTask with
 * a form body and login headers. The listener keeps every object the task needs afterwards, such
 * as the error dialog, the callback and the cancel action, and the task reads them back through
 * its owner field.
 */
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

final class LoginClickListener implements View.OnClickListener {
	Context context;
	Credentials credentials;
	EditText usernameField, passwordField;
	CheckBox rememberBox;
	ProgressDialog progressDialog;
	String command;
	AlertDialog errorDialog;
	StringCallback callback;
	Runnable onCancel;

	LoginClickListener(Context context, Credentials credentials,
			EditText usernameField, EditText passwordField, CheckBox rememberBox,
			ProgressDialog progressDialog, String command,
			AlertDialog errorDialog, StringCallback callback, Runnable onCancel) {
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
		this.onCancel = onCancel;
	}

	final void showToast(String s) {
		DialogUtil.showToast(context, s);
	}

	@Override
	public final void onClick(View v) {
		credentials.username = usernameField.getText().toString();
		credentials.password = passwordField.getText().toString();
		// Empty fields stop here with a toast, before remember is read or anything is sent.
		if (credentials.username.length() == 0 ||
				credentials.password.length() == 0) {
			showToast("用户名和密码不能为空");
			return;
		}
		credentials.remember = rememberBox.isChecked();
		progressDialog.show();
		ByteArrayBuffer body = new ByteArrayBuffer();
		body.add(("cmd=" + command).getBytes());
		LinkedHashMap headers = new LinkedHashMap();
		DialogUtil.putSingleValue(headers, "Content-Type",
				"application/x-www-form-urlencoded");
		// The user name goes through utf8ToIso88591 before becoming a header value, while the
		// password is sent exactly as typed.
		DialogUtil.putSingleValue(headers, "Login-UserName",
				DialogUtil.utf8ToIso88591(credentials.username));
		DialogUtil.putSingleValue(headers, "Login-Password",
				credentials.password);
		DialogUtil.putSingleValue(headers, "Login-Charset", "UTF-8");
		DialogUtil.putSingleValue(headers, "Login-Version", "5.3");

		new LoginTask(this, body, headers).execute(new Void[0]);
	}
}
