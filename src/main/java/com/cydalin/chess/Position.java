package com.cydalin.chess;

import java.util.Arrays;
import java.util.Random;

/**
 * A xiangqi position on a 16x16 padded board: sq = x + (y << 4), files x 3..11, ranks y 3..12,
 * red at the bottom. A piece is sideTag(side) + type (0 king, 1 advisor, 2 bishop, 3 knight,
 * 4 rook, 5 cannon, 6 pawn); 0 is an empty square.
 */
public class Position {
	/** Start positions as FEN, in the order of the handicap list; red gives the odds. */
	public static final String[] BOOK_NAMES = {
		"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
		"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/R1BAKABNR w",
		"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/R1BAKAB1R w",
		"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/9/1C5C1/9/RN2K2NR w",
	};

	// Zobrist numbers by piece code and square, from a fixed seed; rows 0 to 7 stay 0.
	private static final int[][] ZOBRIST = new int[23][256];
	/**
	 * A fixed seed gives the same keys on every run.
	 */
	private static final int ZOBRIST_SIDE;

	static {
		Random random = new Random(0x5851f42dL);
		// Because row 0 stays 0, XOR-ing an empty square or an empty capture leaves the key
		// unchanged.
		for (int pc = 8; pc < 23; pc ++) {
			for (int sq = 0; sq < 256; sq ++) {
				ZOBRIST[pc][sq] = random.nextInt();
			}
		}
		ZOBRIST_SIDE = random.nextInt();
	}

	/**
	 * Indexed by sq; padding squares outside files 3..11 and ranks 3..12 stay 0.
	 */
	public byte[] squares = new byte[256];
	/** 0 red, 1 black to move. */
	public int side;
	/** Entry 0 of the lists below is no move, so moveCount is 1 before the first move. */
	public int moveCount = 1;
	/** Per move: the move, the piece it captured (or 0), whether it gave check, the key before it. */
	public int[] moves = new int[256], captures = new int[256], keys = new int[256];
	public boolean[] checks = new boolean[256];
	/** Hash of the current position, side to move included. */
	public int key;

	public static int src(int mv) {
		return mv & 255;
	}

	public static int dst(int mv) {
		return mv >> 8;
	}

	public static int move(int src, int dst) {
		// Example: h2e2 is 170 + (167 << 8) = 42922; src and dst each fit in 8 bits.
		return src + (dst << 8);
	}

	public static int fileX(int sq) {
		return sq & 15;
	}

	public static int rankY(int sq) {
		return sq >> 4;
	}

	public static int coordXY(int x, int y) {
		return x + (y << 4);
	}

	public static boolean inBoard(int sq) {
		int x = fileX(sq), y = rankY(sq);
		return x >= 3 && x <= 11 && y >= 3 && y <= 12;
	}

	/** The square seen from the other side of the board. */
	public static int squareFlip(int sq) {
		// Files pair to 14 and ranks to 15, so 14 + 15 * 16 = 254; a9 (51) maps to i0 (203).
		return 254 - sq;
	}

	public static int sideTag(int side) {
		// 8 for red, 16 for black, so pc & tag tells the side and pc >> 4 gives it back.
		return 8 + (side << 3);
	}

	/**
	 * repStatus: bit 1 repetition, bit 2 the side to move always checked, bit 4 the side that just
	 * moved always checked. 0 is a draw, positive goes against the side that just moved, negative
	 * against the side to move.
	 */
	public static int repValue(int repStatus) {
		// Example: 5 gives 1, 3 gives -1, and 7 gives 0 as both sides checked.
		return ((repStatus & 4) != 0 ? 1 : 0) - ((repStatus & 2) != 0 ? 1 : 0);
	}

	/** Reads the board and the side ("w" or "r" red, "b" black); later fields are ignored. */
	public void loadFen(String fen) {
		// Squares the text does not name must end up empty.
		Arrays.fill(squares, (byte) 0);
		int x = 3, y = 3, i = 0;
		for (; i < fen.length() && fen.charAt(i) != ' '; i ++) {
			char c = fen.charAt(i);
			if (c == '/') {
				x = 3;
				y ++;
			} else if (c >= '1' && c <= '9') {
				x += c - '0';
			} else {
				int type = "kabnrcp".indexOf(Character.toLowerCase(c));
				if (type >= 0 && inBoard(coordXY(x, y))) {
					// Upper case is red (8 + type), lower case black (16 + type); an unknown
					// letter still takes up a file.
					squares[coordXY(x, y)] = (byte) (type + (c < 'a' ? 8 : 16));
				}
				x ++;
			}
		}
		// Only 'b' right after the space means black; "w", "r" or nothing gives red.
		side = i + 1 < fen.length() && fen.charAt(i + 1) == 'b' ? 1 : 0;
		// Built from scratch: the side number for black, then every square.
		key = side == 0 ? 0 : ZOBRIST_SIDE;
		for (int sq = 0; sq < 256; sq ++) {
			key ^= ZOBRIST[squares[sq]][sq];
		}
		// History starts over, so undoMove never goes back past a loaded position.
		moveCount = 1;
	}

	/** The move follows its piece's rule for the side to move; self-check is not tested. */
	public boolean isLegal(int mv) {
		int src = src(mv), dst = dst(mv), tag = sideTag(side);
		// Off-board squares are rejected before reaches reads the squares around them.
		return inBoard(src) && inBoard(dst) && (squares[src] & tag) != 0 &&
			(squares[dst] & tag) == 0 && reaches(src, dst);
	}

	/** Plays the move, or returns false with nothing changed when it leaves the mover in check. */
	public boolean makeMove(int mv) {
		int src = src(mv), dst = dst(mv), pc = squares[src], captured = squares[dst];
		// The move goes on the board first, so checked judges the position after it.
		squares[dst] = (byte) pc;
		squares[src] = 0;
		if (checked(side)) {
			squares[src] = (byte) pc;
			squares[dst] = (byte) captured;
			return false;
		}
		// All four lists grow together by doubling, 256 to 512, and keep one index per move.
		if (moveCount == moves.length) {
			int n = moveCount * 2;
			moves = Arrays.copyOf(moves, n);
			captures = Arrays.copyOf(captures, n);
			keys = Arrays.copyOf(keys, n);
			checks = Arrays.copyOf(checks, n);
		}
		moves[moveCount] = mv;
		captures[moveCount] = captured;
		// The key from before the move, which undoMove puts back.
		keys[moveCount] = key;
		// Piece out of src, into dst, the captured piece (row 0 when none) out of dst, side
		// flipped.
		key ^= ZOBRIST[pc][src] ^ ZOBRIST[pc][dst] ^ ZOBRIST[captured][dst] ^ ZOBRIST_SIDE;
		side ^= 1;
		// Read after the side flips: whether this move put the opponent in check.
		checks[moveCount ++] = checked(side);
		return true;
	}

	public void undoMove() {
		// Needs moveCount > 1, that is a move played since loadFen.
		int mv = moves[-- moveCount];
		squares[src(mv)] = squares[dst(mv)];
		squares[dst(mv)] = (byte) captures[moveCount];
		key = keys[moveCount];
		side ^= 1;
	}

	/** The side to move has no move that makeMove accepts. */
	public boolean isMate() {
		// Each move is tried with makeMove and undone at once, so the position is left as it was.
		for (int src = 0; src < 256; src ++) {
			if ((squares[src] & sideTag(side)) != 0) {
				for (int dst = 0; dst < 256; dst ++) {
					if (isLegal(move(src, dst)) && makeMove(move(src, dst))) {
						undoMove();
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean inCheck() {
		return checked(side);
	}

	public boolean lastCaptured() {
		return captures[moveCount - 1] != 0;
	}

	// Whether the king of sd is attacked, the other king facing it on an open file included.
	private boolean checked(int sd) {
		int king = 0;
		for (int sq = 0; sq < 256; sq ++) {
			// The king's code is exactly the side tag, because the king's type is 0.
			if (squares[sq] == sideTag(sd)) {
				king = sq;
			}
		}
		for (int sq = 0; sq < 256; sq ++) {
			int pc = squares[sq];
			// A king attacks the other king only by facing it on a file with nothing between;
			// every other piece attacks by its move rule.
			if ((pc & sideTag(1 - sd)) != 0 && ((pc & 7) == 0 ? fileX(sq) == fileX(king) &&
					between(sq, king) == 0 : reaches(sq, king))) {
				return true;
			}
		}
		return false;
	}

	// The rule of the piece on src, whatever stands on dst.
	private boolean reaches(int src, int dst) {
		// sd is 0 for red codes 8..14 and 1 for black codes 16..22.
		int pc = squares[src], sd = pc >> 4, dx = fileX(dst) - fileX(src), dy = rankY(dst) - rankY(src);
		int ax = Math.abs(dx), ay = Math.abs(dy);
		switch (pc & 7) {
		case 0:
			return ax + ay == 1 && inPalace(dst, sd);
		case 1:
			return ax == 1 && ay == 1 && inPalace(dst, sd);
		case 2:
			// The eye is the midpoint square, found by halving src + dst.
			return ax == 2 && ay == 2 && home(dst, sd) && squares[(src + dst) >> 1] == 0;
		case 3:
			// The leg is one square toward dst on the long side: dy * 8 is one rank of 16, dx / 2
			// is one file.
			return ax + ay == 3 && ax > 0 && ay > 0 && squares[src + (ay == 2 ? dy * 8 : dx / 2)] == 0;
		case 4:
			return (dx == 0 || dy == 0) && between(src, dst) == 0;
		case 5:
			// A move to an empty square needs no screen; a capture needs exactly one.
			return (dx == 0 || dy == 0) && between(src, dst) == (squares[dst] == 0 ? 0 : 1);
		default:
			// Red goes forward to smaller y; sideways only once src is past the river.
			return dx == 0 && dy == (sd == 0 ? -1 : 1) || dy == 0 && ax == 1 && !home(src, sd);
		}
	}

	// Pieces strictly between two squares of one file or rank.
	private int between(int src, int dst) {
		// Step is 16 along a file and 1 along a rank; equal squares give 0.
		int step = Integer.signum(dst - src) * (fileX(src) == fileX(dst) ? 16 : 1), n = 0;
		for (int sq = src + step; sq != dst; sq += step) {
			n += squares[sq] != 0 ? 1 : 0;
		}
		return n;
	}

	private static boolean inPalace(int sq, int sd) {
		// Files d..f; ranks 10..12 for red, 3..5 for black.
		return fileX(sq) >= 6 && fileX(sq) <= 8 && (sd == 0 ? rankY(sq) >= 10 : rankY(sq) <= 5);
	}

	// On sd's own side of the river.
	private static boolean home(int sq, int sd) {
		// Bit 0x80 is set for y 8..12, which is red's half.
		return ((sq & 0x80) != 0) == (sd == 0);
	}
}
