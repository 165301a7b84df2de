package com.cydalin.xqwdroid;

/**
 * Per-button settings for the board: values are action codes and flags say whether a button reacts
 * to a press.
 */
final class BoardSettings {
	private static int[] defaultValues =
			new int[] {0, 1, 4, 0, 0, 7, 8, 9, 10, 11};
	private static boolean[] defaultFlags =
			new boolean[] {true, false, true, false, false,
					true, true, true, true, true};
	int size, values[] = new int[10];
	boolean flags[] = new boolean[10];

	BoardSettings(int size) {
		super();
		this.size = size;
		// Both arrays are copied, so changes to one instance never reach the shared defaults.
		System.arraycopy(defaultValues, 0, values, 0, 10);
		System.arraycopy(defaultFlags, 0, flags, 0, 10);
	}
}
