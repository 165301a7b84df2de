package com.cydalin.xqwdroid;

/**
 * Raw sound resource IDs; each event has a first and, in some cases, a second variant.
 */
public final class R$raw {

	public static final int capture = 0x7f040000;
	public static final int capture2 = 0x7f040001;
	public static final int check = 0x7f040002;
	public static final int check2 = 0x7f040003;
	public static final int click = 0x7f040004;
	public static final int draw = 0x7f040005;
	public static final int illegal = 0x7f040006;
	public static final int loss = 0x7f040007;
	public static final int move = 0x7f040008;
	public static final int move2 = 0x7f040009;
	public static final int win = 0x7f04000a;
}
