package com.cydalin.xqwdroid;

/**
 * Layout resource IDs, one per screen or dialog layout, numbered alphabetically within type 0x03.
 */
public final class R$layout {

	public static final int about = 0x7f030000;
	public static final int check = 0x7f030001;
	public static final int game = 0x7f030002;
	public static final int license = 0x7f030003;
	public static final int login = 0x7f030004;
	public static final int newgame = 0x7f030005;
	public static final int privacy = 0x7f030006;
	public static final int rank = 0x7f030007;
	public static final int ranklist = 0x7f030008;
	public static final int register = 0x7f030009;
	public static final int settings = 0x7f03000a;
	public static final int suggest = 0x7f03000b;
	public static final int weibo = 0x7f03000c;
}
