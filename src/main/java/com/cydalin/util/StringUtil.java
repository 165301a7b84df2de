package com.cydalin.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtil {
	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Unlike isBlank, whitespace-only text is not empty here.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * URL-encodes the UTF-8 bytes of s.
	 */
	public static String encodeUrl(String s) {
		try {
			// Blanks come out as "+", and other reserved bytes as %XX.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
	}
}
