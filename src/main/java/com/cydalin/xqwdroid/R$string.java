package com.cydalin.xqwdroid;

/**
 * String resource IDs. All share the 0x7f05 prefix and are numbered in declaration order, so
 * app_name falls late at 0x40. Code must look strings up by these names, because regenerating
 * resources can shift every value.
 */
public final class R$string {

	public static final int about_back = 0x7f050006;
	public static final int about_copyright = 0x7f050002;
	public static final int about_desc = 0x7f050000;
	public static final int about_feedback = 0x7f050005;
	public static final int about_home = 0x7f050001;
	public static final int about_license = 0x7f050003;
	public static final int about_privacy = 0x7f050004;
	public static final int app_name = 0x7f050040;
	public static final int license_back = 0x7f050008;
	public static final int license_desc = 0x7f050007;
	public static final int login_cancel = 0x7f05000a;
	public static final int login_captcha = 0x7f050012;
	public static final int login_confirm = 0x7f050009;
	public static final int login_email = 0x7f050010;
	public static final int login_email_hint = 0x7f050011;
	public static final int login_getpassword = 0x7f050015;
	public static final int login_password = 0x7f05000d;
	public static final int login_password2 = 0x7f05000f;
	public static final int login_password_hint = 0x7f05000e;
	public static final int login_register = 0x7f050014;
	public static final int login_remember = 0x7f050016;
	public static final int login_username = 0x7f05000b;
	public static final int login_username_hint = 0x7f05000c;
	public static final int login_weibo = 0x7f050013;
	public static final int menu_about = 0x7f050025;
	public static final int menu_account = 0x7f05001f;
	public static final int menu_center = 0x7f050021;
	public static final int menu_draw = 0x7f050019;
	public static final int menu_exit = 0x7f050026;
	public static final int menu_feedback = 0x7f050024;
	public static final int menu_hint = 0x7f05001b;
	public static final int menu_newgame = 0x7f050017;
	public static final int menu_next = 0x7f05001d;
	public static final int menu_quote = 0x7f050023;
	public static final int menu_rank = 0x7f050020;
	public static final int menu_resign = 0x7f05001a;
	public static final int menu_retract = 0x7f050018;
	public static final int menu_retry = 0x7f05001c;
	public static final int menu_select = 0x7f05001e;
	public static final int menu_settings = 0x7f050022;
	public static final int mode_black = 0x7f050029;
	public static final int mode_booth = 0x7f05002a;
	public static final int mode_edit = 0x7f05002b;
	public static final int mode_red = 0x7f050028;
	public static final int newgame_booth_level = 0x7f05002e;
	public static final int newgame_handicap = 0x7f05002d;
	public static final int newgame_level = 0x7f05002c;
	public static final int newgame_mode = 0x7f050027;
	public static final int privacy_back = 0x7f050030;
	public static final int privacy_desc = 0x7f05002f;
	public static final int ranklist_rank = 0x7f050031;
	public static final int ranklist_score = 0x7f050032;
	public static final int ranklist_username = 0x7f050033;
	public static final int settings_allow_resign = 0x7f05003d;
	public static final int settings_animation = 0x7f05003b;
	public static final int settings_auto_select = 0x7f05003f;
	public static final int settings_gameover_alert = 0x7f05003e;
	public static final int settings_highlight = 0x7f050035;
	public static final int settings_keep_screen = 0x7f05003a;
	public static final int settings_night_mode = 0x7f050036;
	public static final int settings_show_captures = 0x7f050037;
	public static final int settings_show_toolbar = 0x7f050038;
	public static final int settings_sound = 0x7f05003c;
	public static final int settings_status_bar = 0x7f050039;
	public static final int settings_style = 0x7f050034;
	public static final int suggest_cancel = 0x7f050042;
	public static final int suggest_captcha = 0x7f050047;
	public static final int suggest_confirm = 0x7f050041;
	public static final int suggest_content = 0x7f050045;
	public static final int suggest_content_hint = 0x7f050046;
	public static final int suggest_email = 0x7f050043;
	public static final int suggest_email_hint = 0x7f050044;
}
