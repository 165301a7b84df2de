package com.cydalin.xqwdroid;

/**
 * Options menu resource IDs for the arena, booth and game screens.
 */
public final class R$menu {

	public static final int arena = 0x7f070000;
	public static final int booth = 0x7f070001;
	public static final int game = 0x7f070002;
}
