package com.cydalin.xqwdroid;

/**
 * One frame for the board's render thread: the position, the selected, moved and hovered squares,
 * the checked king and the animation counters. slideSteps is volatile because startMove waits on
 * it while the render thread counts it down.
 */
final class SearchState {
	BoardSettings buttons;
	int selected, src;
	int dst;

	byte[] squares = new byte[256];
	int[][] missing = new int[4][8];

	int hover = 0, kingSquare = 0, kingPiece = 0;
	int shakeFrames = 0, blink = 0;
	volatile int slideSteps = 0;
}
