/*
 * Static helpers that build the user-center dialogs for login, registration and feedback, plus the
 * small utilities those dialogs share: progress dialogs, toasts, captcha loaders, random session
 * ids, money formatting, header maps and charset re-encoding. Each dialog inflates its layout into
 * DialogHost.container and wires its buttons to listener objects that hold the views they read. It
 * takes its builder from the context when that context is a DialogHost. The registration and
 * feedback dialogs start a captcha download tied to a fresh random session id before they are
 * shown.
 */
package com.cydalin.xqwdroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydalin.xqwdroid.account.Credentials;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class DialogUtil {
	/**
	 * ASCII codes of the lowercase hex digits, indexed by nibble value 0..15.
	 */
	private static final byte[] hexDigits = "0123456789abcdef".getBytes();
	/**
	 * Shared SecureRandom that supplies the bytes for the session ids.
	 */
	private static Random random = new SecureRandom();

	static ProgressDialog showUserCenterProgress(Context context) {
		return createProgressDialog(context, "正在访问用户中心，请稍等...", true);
	}

	/**
	 * The dialog cannot be closed with the back key or by touching outside it, so code must
	 * dismiss it. Pass show=false to let the caller show it later.
	 */
	private static ProgressDialog createProgressDialog(Context context,
			String message, boolean show) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		if (show) {
			progressDialog.show();
		}
		return progressDialog;
	}

	private static Runnable createCaptchaLoader(Context context,
			String sessionId, ImageView imageView) {
		return new CaptchaLoader(sessionId, context, imageView);
	}

	/**
	 * Turns 16 random bytes into 32 lowercase hex characters, high nibble first; for example, byte
	 * 0xA7 gives "a7". Masking before the unsigned shift keeps negative bytes in the range 0..15.
	 */
	private static String randomHexString() {
		byte[] randomBytes = new byte[16];
		random.nextBytes(randomBytes);

		byte[] resultBytes = new byte[32];
		for (int i = 0; i < 16; i ++) {
			resultBytes[i * 2] = hexDigits[(randomBytes[i] & 0xf0) >>> 4];
			resultBytes[i * 2 + 1] = hexDigits[randomBytes[i] & 0x0f];
		}
		return new String(resultBytes);
	}

	/**
	 * Reads money as hundredths; for example, 12345 becomes "123.45". Because it uses the default
	 * locale, the decimal separator may be a comma.
	 */
	static String formatMoney(int money) {
		return String.format(Locale.getDefault(), "%.2f", money / 100.0);
	}

	/**
	 * Re-reads the UTF-8 bytes as ISO-8859-1 characters, so each character holds exactly one byte;
	 * for example, "中" (3 bytes) becomes 3 characters. iso88591ToUtf8 reverses this.
	 */
	static String utf8ToIso88591(String s) {
		try {
			return new String(s.getBytes("UTF-8"), "ISO-8859-1");
		} catch (IOException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the first value stored under exactly this key, or null when the key is absent or its
	 * list is empty. The HashMap lookup is case-sensitive.
	 */
	static String getFirstValue(HashMap<String, List<String>> headers, String name) {
		List<String> values = headers.get(name);
		return values != null && !values.isEmpty() ? values.get(0) : null;
	}


	/**
	 * With autoLogin set, the login runs at once with the saved credentials and the dialog is not
	 * shown.
	 */
	static void showLoginDialog(Context context, Credentials credentials, String command,
			StringCallback callback, Runnable onCancel,
			boolean autoLogin) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.login, DialogHost.container);
		EditText usernameEdit = view.findViewById(R.id.login_username);
		EditText passwordEdit = view.findViewById(R.id.login_password);
		CheckBox rememberCheck = view.findViewById(R.id.login_remember);

		AlertDialog dialog = createAlertBuilder(context).setTitle("登录"
				).setView(view).setOnCancelListener(new RunnableCancelListener2(onCancel)).create();

		// A one-element array, because WeiboLoginStarter is built before the login listener exists
		// and reaches that listener later through this shared slot.
		final View.OnClickListener[] loginActionRef = new View.OnClickListener[1];
		// Created without being shown, and shared by the password login and the Weibo login.
		ProgressDialog progressDialog = createProgressDialog(context, "正在访问用户中心，请稍等...", false);
		WeiboLoginStarter weiboLoginAction = new WeiboLoginStarter(
				progressDialog, context, credentials, usernameEdit, passwordEdit, loginActionRef);
		loginActionRef[0] = new LoginClickListener(context, credentials, usernameEdit,
				passwordEdit, rememberCheck, progressDialog, command, dialog, callback, onCancel);

		view.findViewById(R.id.login_register).setOnClickListener(
				new OpenHelpClickListener(context));

		view.findViewById(R.id.login_weibo).setOnClickListener(new WeiboAuthClickListener(
				credentials, weiboLoginAction, context));
		view.findViewById(R.id.login_getpassword).setOnClickListener(
				new OpenSuggestDialogListener(context));
		// The confirm button uses the same listener that autoLogin calls directly below.
		view.findViewById(R.id.login_confirm).setOnClickListener(loginActionRef[0]);
		view.findViewById(R.id.login_cancel).setOnClickListener(
				new CancelAlertClickListener(dialog));

		usernameEdit.setText(credentials.username);
		passwordEdit.setText(credentials.password);
		rememberCheck.setChecked(credentials.remember);
		if (autoLogin) {
			// Auto-login calls the listener with a null view, so the dialog is created and wired
			// but not shown here.
			loginActionRef[0].onClick(null);
		} else {
			dialog.show();
		}
	}

	static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * email is a one-element array: its first entry pre-fills the field, and SuggestClickListener
	 * writes the typed address back into it.
	 */
	static void showFeedbackDialog(Context context, String[] email) {
		String sessionId = randomHexString();
		View layout = LayoutInflater.from(context).inflate(R.layout.
				suggest, DialogHost.container);
		EditText emailEdit =
				layout.findViewById(R.id.suggest_email);
		emailEdit.setText(email[0]);
		EditText suggestEdit =
				layout.findViewById(R.id.suggest_content);
		EditText captchaEdit =
				layout.findViewById(R.id.suggest_captcha);
		ImageView captchaImage =
				layout.findViewById(R.id.suggest_captcha_image);

		AlertDialog dialog = createAlertBuilder(context
				).setTitle("意见反馈").setView(layout).create();
		// The same loader runs now and is also handed to the listener, so the captcha can be
		// fetched again later.
		Runnable loadCaptchaAction = createCaptchaLoader(context, sessionId, captchaImage);
		layout.findViewById(R.id.suggest_confirm).setOnClickListener(new SuggestClickListener(
				context, email, emailEdit, suggestEdit, captchaEdit, sessionId,
				dialog, loadCaptchaAction));
		layout.findViewById(R.id.suggest_cancel).setOnClickListener(
				new DismissAlertClickListener(dialog));
		// The captcha download starts before the dialog appears; the image fills in asynchronously
		// when the task finishes.
		loadCaptchaAction.run();
		dialog.show();
	}

	/**
	 * Logs at warning level, and uses the exception's class name when it has no message.
	 */
	static void logError(Throwable e) {
		String message = e.getMessage();
		Log.w("Login", message == null ? e.getClass().getName() : message);
	}

	/**
	 * Replaces any earlier values under name with a one-element list.
	 */
	static void putSingleValue(HashMap<String, List<String>> headers, String name, String value) {
		headers.put(name, Collections.singletonList(value));
	}

	static String iso88591ToUtf8(String s) {
		try {
			return new String(s.getBytes("ISO-8859-1"), "UTF-8");
		} catch (IOException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * Built like the feedback dialog: a new session id, the captcha loaded at once, and a confirm
	 * listener that keeps the loader for later reloads.
	 */
	static void showRegisterDialog(Context context) {
		String sessionId = randomHexString();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.register, DialogHost.container);
		EditText userNameEdit =
				layout.findViewById(R.id.register_username);
		EditText passwordEdit =
				layout.findViewById(R.id.register_password);
		EditText reenterPasswordEdit =
				layout.findViewById(R.id.register_password2);
		EditText emailEdit =
				layout.findViewById(R.id.register_email);
		EditText captchaEdit =
				layout.findViewById(R.id.register_captcha);
		ImageView captchaImage =
				layout.findViewById(R.id.register_captcha_image);

		AlertDialog dialog = createAlertBuilder(context
				).setTitle("注册").setView(layout).create();
		Runnable loadCaptchaAction = createCaptchaLoader(context, sessionId, captchaImage);
		layout.findViewById(R.id.register_confirm).setOnClickListener(new RegisterClickListener(
				context, userNameEdit, passwordEdit, emailEdit, captchaEdit,
				reenterPasswordEdit, sessionId, dialog, loadCaptchaAction));
		layout.findViewById(R.id.register_cancel).setOnClickListener(
				new CancelDialogListener(dialog));
		loadCaptchaAction.run();
		dialog.show();
	}

	/**
	 * A DialogHost context supplies its own builder; any other context gets a plain
	 * AlertDialog.Builder.
	 */
	private static AlertDialog.Builder createAlertBuilder(Context context) {
		return context instanceof DialogHost ?
				((DialogHost) context).getDialogBuilder() : new AlertDialog.Builder(context);
	}
}
