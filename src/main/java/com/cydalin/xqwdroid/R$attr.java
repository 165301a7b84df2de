package com.cydalin.xqwdroid;

/**
 * Attribute resource ID, generated along with the other resource classes.
 */
public final class R$attr {

	public static final int app_name = 0x7f010000;
}
