/*
 * Runnable that shows the progress dialog and starts a WeiboLoginTask, which reads the code, text
 * fields and listeners back from this object. listeners[0] is the listener the task clicks once
 * the server returns a user name and cookie.
 */
package com.cydalin.xqwdroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cydalin.xqwdroid.account.Credentials;

final class WeiboLoginStarter implements Runnable {
	ProgressDialog progressDialog;
	Context context;
	Credentials credentials;
	EditText usernameField, passwordField;
	View.OnClickListener[] listeners;

	WeiboLoginStarter(ProgressDialog progressDialog, Context context,
			Credentials credentials, EditText usernameField,
			EditText passwordField, View.OnClickListener[] listeners) {
		super();
		this.progressDialog = progressDialog;
		this.context = context;
		this.credentials = credentials;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.listeners = listeners;
	}

	@Override
	public final void run() {
		progressDialog.show();
		new WeiboLoginTask(this).execute(new Void[0]);
	}
}
