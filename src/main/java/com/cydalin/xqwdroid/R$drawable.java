package com.cydalin.xqwdroid;

/**
 * Drawable resource IDs; the low 16 bits count up in name order from zero within type 0x02.
 */
public final class R$drawable {

	public static final int background = 0x7f020000;
	public static final int background_repeat = 0x7f020001;
	public static final int bg_blue = 0x7f020002;
	public static final int draw = 0x7f020003;
	public static final int hint = 0x7f020004;
	public static final int icon = 0x7f020005;
	public static final int newgame = 0x7f020006;
	public static final int next = 0x7f020007;
	public static final int resign = 0x7f020008;
	public static final int retract = 0x7f020009;
	public static final int retry = 0x7f02000a;
}
