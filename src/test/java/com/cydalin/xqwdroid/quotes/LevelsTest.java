/*
 * Checks by brute-force search that each puzzle position in Levels is a forced mate for red: moves
 * lists legal moves by trying all 256×256 square pairs, and mates and escapes call each other,
 * making and undoing moves on one shared Position.
 */
package com.cydalin.xqwdroid.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.chess.Position;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelsTest {
	private static List<Integer> moves(Position p) {
		List<Integer> list = new ArrayList<>();
		for (int src = 0; src < 256; src ++) {
			// The inner loop runs only when src holds a piece of the side to move.
			for (int dst = 0; dst < 256 && (p.squares[src] & Position.sideTag(p.side)) != 0; dst ++) {
				if (p.isLegal(Position.move(src, dst))) {
					list.add(Position.move(src, dst));
				}
			}
		}
		return list;
	}

	// The side to move mates within n of its moves whatever the other side answers.
	private static boolean mates(Position p, int n) {
		for (int mv : moves(p)) {
			if (p.makeMove(mv)) {
				// Either this move mates now, or, with moves left, no reply escapes a mate in n -
				// 1.
				boolean won = p.isMate() || n > 1 && !escapes(p, n - 1);
				p.undoMove();
				if (won) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean escapes(Position p, int n) {
		for (int mv : moves(p)) {
			if (p.makeMove(mv)) {
				boolean lost = mates(p, n);
				p.undoMove();
				if (!lost) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void everyLevelIsAForcedMateForRed() {
		assertEquals(Levels.names.length, Levels.LEVELS_COUNT);
		assertTrue(Levels.LEVELS_COUNT >= 3);
		Position p = new Position();
		for (int i = 0; i < Levels.LEVELS_COUNT; i ++) {
			p.loadFen(Levels.names[i]);
			assertEquals(0, p.side);
			assertFalse(p.inCheck());
			// Flipping the side checks that black is not in check either.
			p.side = 1;
			assertFalse(p.inCheck());
			p.side = 0;
			// Level 0 must mate in one move, later levels within three.
			assertTrue(Levels.names[i], mates(p, i == 0 ? 1 : 3));
		}
	}
}
