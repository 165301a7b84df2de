package com.cydalin.chess;

/**
 * Moves as 4-char ICCS text such as "h2e2": file a..i is x 3..11, rank 9..0 is y 3..12.
 */
public final class Notation {
	/**
	 * Example: src coordXY(10, 10) gives "h2" and dst coordXY(7, 10) gives "e2", so the text is
	 * "h2e2".
	 */
	public static String move2Str(int mv) {
		return square(Position.src(mv)) + square(Position.dst(mv));
	}

	/** Text that is no move gives 0. */
	public static int str2Move(String s) {
		if (s == null || s.length() != 4) {
			return 0;
		}
		// Square 0 is never on the board, so it can stand for a bad square here.
		int src = square(s.charAt(0), s.charAt(1)), dst = square(s.charAt(2), s.charAt(3));
		return src == 0 || dst == 0 ? 0 : Position.move(src, dst);
	}

	private static String square(int sq) {
		// x 10 gives 'a' + 7 = 'h'; y 10 gives '9' - 7 = '2'.
		return "" + (char) (Position.fileX(sq) - 3 + 'a') + (char) ('9' - Position.rankY(sq) + 3);
	}

	private static int square(char file, char rank) {
		return file < 'a' || file > 'i' || rank < '0' || rank > '9' ? 0 :
			Position.coordXY(file - 'a' + 3, '9' - rank + 3);
	}
}
