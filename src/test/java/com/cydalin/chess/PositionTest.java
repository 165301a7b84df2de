/*
 * Exercises Position through FEN positions and ICCS text: each piece's rule in isLegal, makeMove
 * refusing self-check with nothing changed, check and mate, undo, repetition keys, repValue and
 * loadFen. Each test reloads the single Position, so results depend only on the FEN it loads.
 */
package com.cydalin.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PositionTest {
	private final Position p = new Position();

	private Position load(String fen) {
		p.loadFen(fen);
		return p;
	}

	// Each move text must pass isLegal exactly when expected says so.
	private void assertLegal(String fen, String legal, String illegal) {
		load(fen);
		for (String mv : legal.split(" ")) {
			assertTrue(mv, p.isLegal(Notation.str2Move(mv)));
		}
		for (String mv : illegal.split(" ")) {
			assertFalse(mv, p.isLegal(Notation.str2Move(mv)));
		}
	}

	private boolean play(String mv) {
		return p.makeMove(Notation.str2Move(mv));
	}

	@Test
	public void kingAndAdvisorStepInsideThePalace() {
		// Red's palace is x 6..8, y 10..12 (files d..f, ranks 0..2): d1c1 and f2g3 leave it, d1e2
		// is diagonal for a king, and f2f1 is straight for an advisor.
		assertLegal("5k3/9/9/9/9/9/9/5A3/3K5/9 w", "d1d0 d1d2 d1e1 f2e1",
			"d1c1 d1e2 d1d3 f2g3 f2e3 f2f1 f2g1");
		assertLegal("9/9/3k5/9/9/9/9/9/9/5K3 b", "d7d8 d7e7", "d7d6 d7c7 d7e8");
	}

	@Test
	public void bishopNeedsItsEyeAndStaysHome() {
		// The pawn on d3 blocks the eye of c4e2; c4e6 and c4a6 land at y 6, where bit 0x80 is
		// clear, across red's river.
		assertLegal("5k3/9/9/9/9/2B6/3P5/9/9/4K4 w", "c4a2", "c4e2 c4e6 c4a6 c4b3");
	}

	@Test
	public void startPositionMovesForKnightRookCannonAndPawn() {
		// The knight's leg c0 is taken by the bishop; the cannon h2 jumps the cannon h7 only to
		// capture; the pawn moves only forward before the river.
		assertLegal(Position.BOOK_NAMES[0], "b0c2 b0a2 a0a2 h2h6 h2e2 h2h9 e3e4",
			"b0d1 b0b2 a0a3 a0a4 a0b0 h2h7 h2h8 h2a2 e3d3 e3e2 a9a8");
	}

	@Test
	public void rookStopsAtAPieceAndCannonNeedsExactlyOneScreen() {
		// On rank 5 the cannon takes e5 over the single screen c5, but a5c5 has no screen, a5d5 no
		// target and a5f5 two screens; the rook stops at f5.
		assertLegal("5k3/9/9/9/C1p1pp1R1/9/9/9/9/3K5 w", "a5b5 a5e5 a5a9 h5g5 h5f5 h5h9 h5i5",
			"a5c5 a5d5 a5f5 h5e5 h5d5");
	}

	@Test
	public void pawnGoesSidewaysOnlyAcrossTheRiver() {
		assertLegal("5k3/9/9/9/4P4/9/9/9/9/3K5 w", "e5e6 e5d5 e5f5", "e5e4 e5e7");
		// For black, home is y below 8, so the pawn on e6 (y 6) has not crossed and may only step
		// forward to e5.
		assertLegal("5k3/9/9/4p4/9/9/9/9/9/3K5 b", "e6e5", "e6e7 e6d6 e6f6");
	}

	@Test
	public void onlyTheMoversPiecesMoveAndJunkIsNoMove() {
		load(Position.BOOK_NAMES[0]);
		assertFalse(p.isLegal(Notation.str2Move("h7e7")));
		assertFalse(p.isLegal(0));
		assertFalse(p.isLegal(-1));
		assertFalse(p.isLegal(Position.move(Position.coordXY(10, 10), 300)));
		assertFalse(p.isLegal(Position.move(Position.coordXY(10, 10), Position.coordXY(12, 10))));
	}

	@Test
	public void makeMoveRefusesCheckAndFacingKingsWithoutChange() {
		load("3k5/9/9/9/9/9/9/4r4/9/4K4 w");
		assertTrue(p.inCheck());
		byte[] squares = p.squares.clone();
		int key = p.key;
		// d0 faces the king d9, e1 stays on the rook's file.
		for (String mv : new String[] {"e0d0", "e0e1"}) {
			assertTrue(p.isLegal(Notation.str2Move(mv)));
			assertFalse(mv, play(mv));
		}
		// Each refused makeMove put both squares back and returned before the lists, key, side or
		// moveCount changed.
		assertArrayEquals(squares, p.squares);
		assertEquals(key, p.key);
		assertEquals(0, p.side);
		assertEquals(1, p.moveCount);
		assertTrue(play("e0f0"));
	}

	@Test
	public void checkAndMate() {
		load("4k4/R8/1R7/9/9/9/9/9/9/3K5 w");
		assertTrue(play("a8a9"));
		assertTrue(p.checks[1]);
		assertTrue(p.inCheck());
		assertFalse(p.isMate());
		p.undoMove();
		assertTrue(play("d0d1"));
		assertFalse(p.checks[1]);
		assertFalse(p.inCheck());
		p.undoMove();
		// The rook on b9 checks along rank 9 while a8 holds rank 8, so every king step in the
		// palace stays attacked.
		assertTrue(play("b7b9"));
		assertTrue(p.isMate());
		// No move left without check loses as well.
		load("3ak4/4a4/9/9/9/9/9/9/R8/1R2K4 w");
		assertTrue(play("a1f1"));
		assertFalse(p.inCheck());
		assertTrue(p.isMate());
	}

	@Test
	public void undoMoveRestoresSquaresSideAndKey() {
		load(Position.BOOK_NAMES[0]);
		byte[] squares = p.squares.clone();
		int key = p.key;
		assertTrue(play("h2e2") && play("h9g7"));
		assertFalse(p.lastCaptured());
		assertTrue(play("e2e6"));
		assertTrue(p.lastCaptured());
		assertEquals(22, p.captures[3]);
		while (p.moveCount > 1) {
			p.undoMove();
		}
		assertArrayEquals(squares, p.squares);
		assertEquals(0, p.side);
		assertEquals(key, p.key);
	}

	@Test
	public void repetitionKeysAndValues() {
		load(Position.BOOK_NAMES[0]);
		for (int i = 0; i < 300; i ++) {
			assertTrue(play(new String[] {"h0g2", "h9g7", "g2h0", "g7h9"}[i % 4]));
		}
		assertEquals(301, p.moveCount);
		// keys[k] is the key before move k; the knights return every four moves, so 297 - 1 = 296
		// brings the same key back and 298 does not.
		assertEquals(p.keys[1], p.keys[297]);
		assertNotEquals(p.keys[1], p.keys[298]);
		// Bits 2 and 4 both set cancel, so 7 gives 1 - 1 = 0; 5 gives 1 and 3 gives -1.
		assertEquals(0, Position.repValue(1));
		assertEquals(0, Position.repValue(7));
		assertTrue(Position.repValue(5) > 0);
		assertTrue(Position.repValue(3) < 0);
	}

	@Test
	public void loadFenReadsPiecesAndSide() {
		load(Position.BOOK_NAMES[0]);
		assertTrue(play("h2e2"));
		load(Position.BOOK_NAMES[0] + " - - 0 1");
		assertEquals(1, p.moveCount);
		assertEquals(0, p.side);
		assertEquals(8, p.squares[Position.coordXY(7, 12)]);
		assertEquals(13, p.squares[Position.coordXY(4, 10)]);
		assertEquals(20, p.squares[Position.coordXY(3, 3)]);
		assertEquals(22, p.squares[Position.coordXY(11, 6)]);
		assertEquals(0, p.squares[Position.coordXY(7, 7)]);
		int key = p.key;
		assertEquals(1, load(Position.BOOK_NAMES[0].replace('w', 'b')).side);
		assertNotEquals(key, p.key);
		assertEquals(0, load(Position.BOOK_NAMES[0].replace('w', 'r')).side);
		// The handicaps take red pieces only: none, the left knight, both knights, nine pieces.
		int[] red = {16, 15, 14, 7};
		for (int i = 0; i < 4; i ++) {
			int[] count = new int[2];
			for (byte pc : load(Position.BOOK_NAMES[i]).squares) {
				// pc >> 4 is 0 for red codes 8..14 and 1 for black 16..22; empty squares count
				// into red's slot as 0.
				count[pc >> 4] += pc > 0 ? 1 : 0;
			}
			assertArrayEquals(new int[] {red[i], 16}, count);
		}
		assertEquals(0, load(Position.BOOK_NAMES[1]).squares[Position.coordXY(4, 12)]);
		assertEquals(11, p.squares[Position.coordXY(10, 12)]);
	}
}
