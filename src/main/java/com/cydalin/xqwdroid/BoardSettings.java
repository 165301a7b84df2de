package com.cydalin.xqwdroid;

/**
 * Per-button settings for the board: actions are action codes, enabled says whether a button reacts
 * to a press, and pressed is the button held down (-1 for none).
 */
final class BoardSettings {
	private static int[] defaultActions =
			new int[] {0, 1, 4, 0, 0, 7, 8, 9, 10, 11};
	private static boolean[] defaultEnabled =
			new boolean[] {true, false, true, false, false,
					true, true, true, true, true};
	int pressed, actions[] = new int[10];
	boolean enabled[] = new boolean[10];

	BoardSettings(int pressed) {
		super();
		this.pressed = pressed;
		// Both arrays are copied, so changes to one instance never reach the shared defaults.
		System.arraycopy(defaultActions, 0, actions, 0, 10);
		System.arraycopy(defaultEnabled, 0, enabled, 0, 10);
	}
}
