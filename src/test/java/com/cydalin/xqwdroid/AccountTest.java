/*
 * Drives the account dialogs of GameActivity under Robolectric against UserCenterServer, started
 * and reset before each test: login and its saved preferences, registration with its captcha,
 * feedback, Weibo sign-in, the rank list and the user-centre link. Helpers fill fields by resource
 * id, then either idle after a click or wait until a progress dialog closes or a captcha image
 * arrives. Assertions then look at toasts, dialog visibility, activity.account and the default
 * SharedPreferences.
 */
package com.cydalin.xqwdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UserCenterServer;
import stubs.UserCenterServer.User;

/** Login, register, feedback, Weibo sign-in and rank list against the server stand-in. */
public class AccountTest extends GameTestBase {
	/**
	 * Both Weibo tests hand the WebView client this address with a code added, once as a query and
	 * once as a fragment.
	 */
	static final String REDIRECT = "https://www.chess-site.example/wizard/weibo.htm";

	@Before
	public void server() {
		UserCenterServer.start();
		// The tests then add only the users they need, and read captchas and feedback from the
		// first entries stored.
		UserCenterServer.reset();
	}

	/** Enters the arena at start, which opens the login dialog. */
	AlertDialog login() {
		start("init", true, "arena_mode", true);
		return dialog();
	}

	/** Starts in free play and closes the new-game dialog, so the menu answers. */
	void startFree() {
		start("init", true);
		close();
	}

	static void close() {
		dialog().dismiss();
		idle();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void click(Dialog d, int id) {
		// For clicks answered on the spot, such as field checks that end in a toast; clicks that
		// send a request go through submit.
		d.findViewById(id).performClick();
		idle();
	}

	/** Clicks and waits until the progress dialog the click shows has gone. */
	static void submit(Dialog d, int id) {
		d.findViewById(id).performClick();
		// The latest dialog right after the click must be the progress dialog, so only buttons
		// that show one suit submit.
		AlertDialog progress = dialog();
		waitFor(() -> !progress.isShowing());
	}

	static void assertToast(String text) {
		assertTrue(text, ShadowToast.showedToast(text));
	}

	/** The latest dialog, once its captcha image has arrived. */
	static AlertDialog withCaptcha(int image) {
		AlertDialog d = dialog();
		waitFor(() -> ((ImageView) d.findViewById(image)).getDrawable() != null);
		return d;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String captcha() {
		return UserCenterServer.captchas.values().iterator().next();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void loginRefusesEmptyFieldsKeepsDialogOnWrongPasswordAndSavesCookie() {
		User u = UserCenterServer.addUser("alice", "secret1");
		AlertDialog d = login();
		type(d, R.id.login_username, "alice");
		// Only the username is set, so the empty-field check answers with a toast and the same
		// dialog stays on top.
		click(d, R.id.login_confirm);
		assertEquals("用户名和密码不能为空", toast());
		assertSame(d, dialog());
		type(d, R.id.login_password, "wrong1");
		submit(d, R.id.login_confirm);
		assertToast("用户名或密码不正确");
		assertTrue(d.isShowing());
		type(d, R.id.login_password, "secret1");
		submit(d, R.id.login_confirm);
		assertFalse(d.isShowing());
		// The account keeps the server's cookie as its password, not the typed text, and the
		// remembered preference stores it too.
		assertEquals(u.cookie, activity.account.password);
		assertEquals("alice", prefs().getString("username", null));
		assertEquals(u.cookie, prefs().getString("password", null));
		assertEquals("选择对手", shadowOf(dialog()).getTitle());
	}

	@Test
	public void fiveWrongPasswordsGiveNoRetryThenArenaButtonLogsInWithoutRemember() {
		UserCenterServer.addUser("bob", "secret1");
		User carol = UserCenterServer.addUser("carol", "secret2");
		AlertDialog d = login();
		type(d, R.id.login_username, "bob");
		type(d, R.id.login_password, "wrong1");
		// Five submits of one wrong password: the fifth reply closes the dialog with the lock-out
		// toast instead of leaving it open.
		for (int i = 0; i < 5; i ++) {
			submit(d, R.id.login_confirm);
		}
		assertToast("您的密码已经连续5次输入错误，请过5分钟再做尝试");
		assertFalse(d.isShowing());
		// The negative button of the dialog then shown leads to a new login dialog, filled in for
		// the second user.
		press(DialogInterface.BUTTON_NEGATIVE);
		AlertDialog d2 = dialog();
		type(d2, R.id.login_username, "carol");
		type(d2, R.id.login_password, "secret2");
		((CheckBox) d2.findViewById(R.id.login_remember)).setChecked(false);
		submit(d2, R.id.login_confirm);
		assertFalse(d2.isShowing());
		assertEquals(carol.cookie, activity.account.password);
		assertEquals("carol", prefs().getString("username", null));
		// With remember unchecked the username is still saved, but the password preference is the
		// empty string.
		assertEquals("", prefs().getString("password", null));
	}

	@Test
	public void registerFromLoginDialogRefusesTakenNameThenSucceeds() {
		UserCenterServer.addUser("alice", "secret1");
		click(login(), R.id.login_register);
		AlertDialog r = withCaptcha(R.id.register_captcha_image);
		type(r, R.id.register_username, "alice");
		type(r, R.id.register_password, "secret9");
		type(r, R.id.register_password2, "secret9");
		type(r, R.id.register_email, "d@mail.example");
		type(r, R.id.register_captcha, captcha());
		submit(r, R.id.register_confirm);
		assertToast("已经存在同样的用户名");
		assertTrue(r.isShowing());
		// Only the name changes; the passwords, email and captcha typed before go with the second
		// submit.
		type(r, R.id.register_username, "dave");
		submit(r, R.id.register_confirm);
		assertToast("您已成功注册了帐号[dave]，现在就可以登录了");
		assertFalse(r.isShowing());
		assertEquals("secret9", UserCenterServer.users.get("dave").password);
	}

	@Test
	public void registerChecksFieldsAndRefetchesAnExpiredCaptcha() {
		click(login(), R.id.login_register);
		AlertDialog r = withCaptcha(R.id.register_captcha_image);
		click(r, R.id.register_confirm);
		assertEquals("所有信息(用户名、密码、Email、验证码)都是必填的", toast());
		type(r, R.id.register_username, "ab");
		type(r, R.id.register_password, "secret9");
		type(r, R.id.register_email, "d@mail.example");
		type(r, R.id.register_captcha, "XXXX");
		// password2 is still empty, yet the length toast comes first: lengths are checked before
		// the passwords are compared, and "ab" has 2 of the 6 characters.
		click(r, R.id.register_confirm);
		assertEquals("用户名和密码都不能少于6个字符", toast());
		type(r, R.id.register_username, "dave");
		click(r, R.id.register_confirm);
		assertEquals("两遍密码不一致", toast());
		type(r, R.id.register_password2, "secret9");
		submit(r, R.id.register_confirm);
		assertToast("验证码错误，请重新输入");
		// The session key is kept before clearing, so the test can wait for a new captcha stored
		// under that key.
		String session = UserCenterServer.captchas.keySet().iterator().next();
		UserCenterServer.captchas.clear();
		submit(r, R.id.register_confirm);
		assertToast("验证码已过期，请重新输入");
		waitFor(() -> UserCenterServer.captcha(session) != null);
		assertTrue(r.isShowing());
	}

	@Test
	public void feedbackFromLoginDialogMenuAndAboutKeepsTheEmail() {
		AlertDialog d = login();
		// The get-password button of the login dialog opens the feedback dialog.
		click(d, R.id.login_getpassword);
		AlertDialog f = withCaptcha(R.id.suggest_captcha_image);
		click(f, R.id.suggest_confirm);
		assertEquals("所有信息(Email、内容、验证码)都是必填的", toast());
		type(f, R.id.suggest_email, "me@mail.example");
		type(f, R.id.suggest_content, "好棋");
		type(f, R.id.suggest_captcha, captcha());
		submit(f, R.id.suggest_confirm);
		assertFalse(f.isShowing());
		assertEquals("me@mail.example\n好棋", UserCenterServer.feedback.get(0));
		// Cancelling the login leaves the arena for the new-game dialog; closing it frees the menu.
		click(d, R.id.login_cancel);
		close();
		menu(R.id.menu_feedback);
		// The email typed in the first feedback comes back in the dialog from the menu and, below,
		// in the one from the about dialog.
		assertEquals("me@mail.example", text(withCaptcha(R.id.suggest_captcha_image), R.id.suggest_email));
		close();
		menu(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		click(about, R.id.about_feedback);
		assertEquals("me@mail.example", text(withCaptcha(R.id.suggest_captcha_image), R.id.suggest_email));
	}

	/** Opens the Weibo dialog from the login dialog and returns its WebView. */
	WebView weibo(AlertDialog d) {
		click(d, R.id.login_weibo);
		return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.weibo_webview);
	}

	@Test
	public void weiboCodeLogsInThroughTheLoginDialog() {
		User u = UserCenterServer.addUser("张三", "secret1");
		AlertDialog d = login();
		WebView web = weibo(d);
		Dialog w = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?"));
		// A true return means the client handles the redirect instead of the WebView loading it;
		// the code it carries starts the login the asserts below check.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				REDIRECT + "?code=" + UserCenterServer.weiboCode("张三")));
		AlertDialog progress = dialog();
		waitFor(() -> !progress.isShowing());
		// Success closes both the Weibo dialog and the login dialog and fills the account with the
		// user's name and cookie.
		assertFalse(w.isShowing());
		assertFalse(d.isShowing());
		assertEquals("张三", activity.account.username);
		assertEquals(u.cookie, activity.account.password);
	}

	@Test
	public void weiboRefusedCodeShowsItsMessage() {
		AlertDialog d = login();
		WebView web = weibo(d);
		// Here the code comes in the fragment of a page start; the refused code ends in the
		// failure toast with the login dialog kept.
		shadowOf(web).getWebViewClient().onPageStarted(web, REDIRECT + "#code=refused", null);
		AlertDialog progress = dialog();
		waitFor(() -> !progress.isShowing());
		assertToast("微博登录失败，请稍后再试");
		assertTrue(d.isShowing());
	}

	@Test
	public void rankListShowsUsersBestFirst() {
		UserCenterServer.addUser("alice", "secret1").played = 1;
		User bob = UserCenterServer.addUser("bob", "secret1");
		bob.played = 2;
		bob.points = 1300;
		startFree();
		menu(R.id.menu_rank);
		// String.valueOf turns a missing title into text, so the wait does not throw while the
		// latest dialog has none.
		waitFor(() -> "排行榜".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		ListView list = dialog().findViewById(R.id.ranklist_listview);
		assertEquals(2, list.getAdapter().getCount());
		String rows = "";
		for (int i = 0; i < 2; i ++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.rank_rank, R.id.rank_username, R.id.rank_score}) {
				rows += ((TextView) row.findViewById(id)).getText() + " ";
			}
		}
		// The user with 1300 points ranks first; the other shows 1200, though the test set no
		// points for it.
		assertEquals("1 bob 1300 2 alice 1200 ", rows);
	}

	@Test
	public void userCentreOpensTheBrowser() {
		startFree();
		menu(R.id.menu_center);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.chess-club.example/users/", intent.getDataString());
	}
}
