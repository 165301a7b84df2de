/*
 * Round-trips moves through ICCS text and checks that malformed text gives 0.
 */
package com.cydalin.chess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotationTest {
	@Test
	public void moveTextBothWays() {
		// x 10, y 10 is h2: file 10 - 3 gives 'h', rank '9' - 10 + 3 gives '2'.
		int mv = Position.move(Position.coordXY(10, 10), Position.coordXY(7, 10));
		assertEquals("h2e2", Notation.move2Str(mv));
		assertEquals(mv, Notation.str2Move("h2e2"));
		mv = Notation.str2Move("a9i0");
		assertEquals(Position.move(Position.coordXY(3, 3), Position.coordXY(11, 12)), mv);
		assertEquals("a9i0", Notation.move2Str(mv));
	}

	@Test
	public void textThatIsNoMoveGivesZero() {
		// '`' and '/' fall just below 'a' and '0', and ':' just above '9', so each fails the range
		// check on one character.
		for (String s : new String[] {null, "", "h2e", "h2e2 ", "j2e2", "h2`2", "h:e2", "h2e/"}) {
			assertEquals(s, 0, Notation.str2Move(s));
		}
	}
}
