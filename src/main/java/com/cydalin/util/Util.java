package com.cydalin.util;

public final class Util {
	/**
	 * value limited to min..max.
	 */
	public static int clamp(int min, int value, int max) {
		// When min is above max the result is min; clamp(1, 0, 9) is 1.
		return Math.max(min, Math.min(value, max));
	}
}
