package com.cydalin.xqwdroid.quotes;

public final class Levels {
	/**
	 * Booth positions as FEN, red to move and able to force mate, growing in difficulty: one mate
	 * in one move, two in two moves, three in three moves.
	 */
	public static final String names[] = {
		"4k4/9/4N4/p1p3p1p/9/9/P1P3P1P/7C1/9/3K5 w",
		"3aka3/9/3R5/4p2N1/p5b2/9/9/9/4AK3/6B2 w",
		"5k3/4a4/b8/2p6/9/9/9/3K5/2R1R4/9 w",
		"4k4/5R3/4ba3/4N4/2p6/9/9/9/5K3/9 w",
		"3k5/7N1/b2a5/4p3p/8p/9/9/3A1A3/1R1C5/3K5 w",
		"2b2kb2/3C5/5N3/p8/2p5p/9/9/3A1A3/3K5/6R2 w",
	};
	/**
	 * Follows the length of names, so adding a position raises the count.
	 */
	public static final int LEVELS_COUNT = names.length;
}
