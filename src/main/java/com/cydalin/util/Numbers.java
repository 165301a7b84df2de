package com.cydalin.util;

public final class Numbers {
	/**
	 * Decimal text, surrounding blanks ignored; text that is no number gives 0.
	 */
	public static int toInt(String s) {
		try {
			// Text outside the int range also gives 0; null is not caught.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * toInt limited to min..max, so "" with min 1 gives 1.
	 */
	public static int toIntInRange(String s, int min, int max) {
		return Util.clamp(min, toInt(s), max);
	}
}
