package com.cydalin.xqwdroid.quotes;

/**
 * Public fields with no setters; strings start null and checked starts false until assigned.
 */
public final class Credentials {
	public String title;
	public String source;
	public String content;
	public boolean checked;
}
