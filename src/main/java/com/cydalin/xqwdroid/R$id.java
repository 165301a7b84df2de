package com.cydalin.xqwdroid;

/**
 * View IDs referenced from layouts and menus. Every value shares the 0x7f08 prefix, so the low 16
 * bits alone distinguish them. The numbering follows declaration order in the layout files rather
 * than alphabetical order, which is why menu_hint sits above menu_about. Code must refer to these
 * by name, since regenerating resources can renumber them.
 */
public final class R$id {

	public static final int about_appname = 0x7f080000;
	public static final int about_back = 0x7f080004;
	public static final int about_feedback = 0x7f080003;
	public static final int about_license = 0x7f080001;
	public static final int about_privacy = 0x7f080002;
	public static final int check_never = 0x7f080005;
	public static final int edit_booth_level = 0x7f08001a;
	public static final int layout = 0x7f080006;
	public static final int layout_booth_level = 0x7f080019;
	public static final int layout_handicap = 0x7f080017;
	public static final int layout_level = 0x7f080015;
	public static final int license_back = 0x7f080008;
	public static final int login_cancel = 0x7f080010;
	public static final int login_confirm = 0x7f08000f;
	public static final int login_getpassword = 0x7f08000d;
	public static final int login_password = 0x7f08000c;
	public static final int login_register = 0x7f080009;
	public static final int login_remember = 0x7f08000e;
	public static final int login_username = 0x7f08000b;
	public static final int login_weibo = 0x7f08000a;
	public static final int menu_about = 0x7f080049;
	public static final int menu_account = 0x7f080043;
	public static final int menu_center = 0x7f080045;
	public static final int menu_draw = 0x7f080040;
	public static final int menu_exit = 0x7f08004a;
	public static final int menu_feedback = 0x7f080048;
	public static final int menu_hint = 0x7f08004b;
	public static final int menu_newgame = 0x7f08003e;
	public static final int menu_next = 0x7f080041;
	public static final int menu_quote = 0x7f080047;
	public static final int menu_rank = 0x7f080044;
	public static final int menu_resign = 0x7f08004d;
	public static final int menu_retract = 0x7f08003f;
	public static final int menu_retry = 0x7f08004c;
	public static final int menu_select = 0x7f080042;
	public static final int menu_settings = 0x7f080046;
	public static final int mode_black = 0x7f080012;
	public static final int mode_booth = 0x7f080013;
	public static final int mode_edit = 0x7f080014;
	public static final int mode_red = 0x7f080011;
	public static final int privacy_back = 0x7f08001b;
	public static final int rank_rank = 0x7f08001c;
	public static final int rank_score = 0x7f08001d;
	public static final int rank_username = 0x7f08001e;
	public static final int ranklist_listview = 0x7f080021;
	public static final int ranklist_title_left = 0x7f08001f;
	public static final int ranklist_title_right = 0x7f080020;
	public static final int register_cancel = 0x7f080029;
	public static final int register_captcha = 0x7f080026;
	public static final int register_captcha_image = 0x7f080027;
	public static final int register_confirm = 0x7f080028;
	public static final int register_email = 0x7f080025;
	public static final int register_password = 0x7f080023;
	public static final int register_password2 = 0x7f080024;
	public static final int register_username = 0x7f080022;
	public static final int settings_allow_resign = 0x7f080033;
	public static final int settings_animation = 0x7f080031;
	public static final int settings_auto_select = 0x7f080035;
	public static final int settings_gameover_alert = 0x7f080034;
	public static final int settings_highlight = 0x7f08002b;
	public static final int settings_keep_screen = 0x7f080030;
	public static final int settings_night_mode = 0x7f08002c;
	public static final int settings_show_captures = 0x7f08002d;
	public static final int settings_show_toolbar = 0x7f08002e;
	public static final int settings_sound = 0x7f080032;
	public static final int settings_status_bar = 0x7f08002f;
	public static final int settings_style = 0x7f08002a;
	public static final int spinner_handicap = 0x7f080018;
	public static final int spinner_level = 0x7f080016;
	public static final int suggest_cancel = 0x7f08003b;
	public static final int suggest_captcha = 0x7f080038;
	public static final int suggest_captcha_image = 0x7f080039;
	public static final int suggest_confirm = 0x7f08003a;
	public static final int suggest_content = 0x7f080037;
	public static final int suggest_email = 0x7f080036;
	public static final int thinking = 0x7f080007;
	public static final int weibo_progress = 0x7f08003c;
	public static final int weibo_webview = 0x7f08003d;
}
