/*
 * Unit tests for the man on a 1000×1200 board with a width and cell of 100: when he stands on a
 * stair, how move clamps and drops him, and where he leaves the board. He holds the same list
 * object that stair() fills, so stairs added after construction are seen by ground() and move().
 */
package com.elsalin.goupstairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ManTest {
    private final List<Stair> stairs = new ArrayList<>();
    private final Man man = new Man(stairs, 100, 100, 1000, 1200);

    private Stair stair(int x, int y) {
        // The stair's random span is replaced by a fixed x and a width of 300, so the edges can be
        // tested exactly.
        Stair s = new Stair(y, 100, 1000, 1200);
        s.x = x;
        s.width = 300;
        stairs.add(s);
        return s;
    }

    @Test
    public void standsFromOneWidthLeftOfAStairToItsRightEdgeWithinItsThickness() {
        Stair s = stair(400, 600);
        // Each row is {x, y, on}: for a stair at x 400 and 300 wide, x from 300 (one man width
        // left) to 700 counts, and y from its top at 600 down through its 100-pixel thickness to
        // 700 counts.
        int[][] onAndOff = { {300, 650, 1}, {700, 700, 1}, {299, 650, 0}, {701, 650, 0}, {500, 599, 0}, {500, 701, 0} };
        for (int[] c : onAndOff) {
            man.x = c[0];
            man.y = c[1];
            assertEquals(c[0] + "," + c[1], c[2] == 1, man.ground());
            // Standing snaps y to the stair top; otherwise y is left as it was.
            assertEquals(c[2] == 1 ? s.y : c[1], man.y);
        }
    }

    @Test
    public void fallsOrRidesAndStaysInsideTheWidth() {
        stair(0, 600);
        // At x −20 he is clamped to 0, and being inside the stair's thickness he snaps to 600;
        // move returns false while he is on the board.
        man.x = -20;
        man.y = 650;
        assertFalse(man.move());
        assertEquals(0, man.x);
        assertEquals(600, man.y);

        // At 990 he is clamped to 1000 − 100 = 900, beyond the stair's reach, so he falls 15 from
        // 600 to 615.
        man.x = 990;
        assertFalse(man.move());
        assertEquals(900, man.x);
        assertEquals(615, man.y);
    }

    @Test
    public void leavesTheBoardAtTheBottomOrWithinOneCellOfTheTop() {
        // y at or past 1200 leaves by the bottom, and 100 and 40 lie within one cell of the top;
        // move reports leaving and does not change y.
        int[] outside = { 1200, 1300, 100, 40 };
        for (int y : outside) {
            man.y = y;
            assertTrue(man.move());
            assertEquals(y, man.y);
        }
        man.y = 1199;
        assertFalse(man.move());
    }
}
