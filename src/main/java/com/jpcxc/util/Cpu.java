package com.jpcxc.util;

/**
 * CPU family of the running VM, from os.arch.
 */
public final class Cpu {
	/**
	 * 0 32-bit arm (or unknown), 1 64-bit arm, 2 x86, 3 mips.
	 */
	public static int getFamily() {
		String arch = System.getProperty("os.arch", "");
		if (arch.startsWith("mips")) {
			return 3;
		}
		// "x86_64" matches by prefix, "i386" to "i686" by the pattern.
		if (arch.equals("x86") || arch.equals("amd64") || arch.startsWith("x86_") ||
				arch.matches("i[3-6]86")) {
			return 2;
		}
		// Anything else, an empty os.arch included, counts as 32-bit arm.
		return arch.startsWith("aarch64") || arch.startsWith("arm64") ? 1 : 0;
	}
}
