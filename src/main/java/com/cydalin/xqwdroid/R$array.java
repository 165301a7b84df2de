package com.cydalin.xqwdroid;

/**
 * Resource IDs for string arrays; values are generated and must not be edited by hand.
 */
public final class R$array {

	public static final int handicap = 0x7f060001;
	public static final int level = 0x7f060000;
	public static final int settings_style_choices = 0x7f060002;
}
