/*
 * Unit tests for a stair's random span and its 5-pixel downward step, which wraps to the top.
 */
package com.elsalin.goupstairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StairTest {

    @Test
    public void everyRollFitsWithOneCellToSpare() {
        // Span and position are random, so 2000 rolls are checked; with cell 108 and width 1080
        // the width stays in [270, 630) with one cell spare at the right.
        for (int i = 0; i < 2000; i++) {
            Stair s = new Stair(0, 108, 1080, 1200);
            assertTrue(s.width >= 270 && s.width < 270 + 360);
            assertTrue(s.x >= 0 && s.x + s.width + 108 < 1080);
        }
    }

    @Test
    public void movesDownAndWrapsKeepingTheOvershoot() {
        // 1190 + 5 = 1195 is still on the board, so move returns false; 1200 wraps to 0, and 1198
        // + 5 = 1203 wraps to 3.
        Stair s = new Stair(1190, 108, 1080, 1200);
        assertFalse(s.move());
        assertEquals(1195, s.y);
        assertTrue(s.move());
        assertEquals(0, s.y);
        s.y = 1198;
        assertTrue(s.move());
        assertEquals(3, s.y);
    }
}
