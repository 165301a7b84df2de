package com.cydalin.xqwdroid.account;

/**
 * Public fields with no setters; strings start null and remember starts false until assigned.
 */
public final class Credentials {
	public String username;
	public String password;
	public String code;
	public boolean remember;
}
