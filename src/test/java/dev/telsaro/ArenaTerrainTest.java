/*
 * Checks the arena's static height map and walking rules, then the distance field that an
 * ArenaTerrain instance builds toward a target passed to update. The first test scans every cell
 * from -EDGE to EDGE. It covers the height range, the flat spawn, the crossing along row 19 and a
 * one-block wall. The second checks that distance and next lead every reachable cell downhill
 * without cutting corners. The third checks when update rebuilds the field.
 */
package dev.telsaro;

import static dev.telsaro.ArenaTerrain.EDGE;
import static dev.telsaro.ArenaTerrain.height;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

class ArenaTerrainTest {
    /**
     * The four axis-aligned neighbour offsets used to test that the field holds shortest walking
     * distances.
     */
    private static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    @Test
    void heightsStayInRangeWithAFlatSpawnRampedCrossingAndWalls() {
        for (int x = -EDGE; x <= EDGE; x++)
            for (int z = -EDGE; z <= EDGE; z++) {
                int h = height(x, z);
                assertTrue(h >= ArenaTerrain.MIN_Y && h <= ArenaTerrain.MAX_Y, x + "," + z + "=" + h);
                if (Math.abs(x) <= 5 && Math.abs(z) <= 5) assertEquals(64, h, "spawn is flat");
                // Any position inside a block must give that block's height, so height floors both
                // coordinates.
                assertEquals(h, height(x + 0.99, z + 0.01), "the whole block");
            }
        // Truncating would map -0.5 to 0; flooring maps it to -1, the same block as -1.
        assertEquals(height(-1, -1), height(-0.5, -0.5), "negative positions round down");
        assertEquals(64, height(500, -500), "outside the arena");
        for (int x = 0; x < 19; x++)
            assertTrue(ArenaTerrain.canWalk(x, 19, x + 1, 19) && ArenaTerrain.canWalk(x + 1, 19, x, 19), "crossing " + x);
        assertEquals(height(24, 15) + 1, height(23, 15), "the ruin wall stands one above its gap");
        assertFalse(ArenaTerrain.canWalk(23, 14, 23, 15), "two blocks up is too high");
        assertTrue(ArenaTerrain.canWalk(23, 15, 23, 14), "stepping down is fine");
        assertFalse(ArenaTerrain.canWalk(EDGE, 0, EDGE + 1, 0), "nobody leaves the arena");
    }

    @Test
    void distanceFieldLeadsEveryCellDownhillToTheTarget() {
        ArenaTerrain t = new ArenaTerrain();
        t.update(23.5, 16.5, 0);
        assertEquals(0, t.distance(23, 16));
        for (int x = -EDGE; x <= EDGE; x++)
            for (int z = -EDGE; z <= EDGE; z++) {
                int d = t.distance(x, z);
                // Distance 0 is the target itself and Integer.MAX_VALUE marks cells the field
                // never reached, so neither has a downhill step to check.
                if (d == 0 || d == Integer.MAX_VALUE) continue;
                boolean step = false;
                for (int[] s : STEPS) {
                    int nx = x + s[0], nz = z + s[1];
                    if (!ArenaTerrain.canWalk(x, z, nx, nz)) continue;
                    // A walkable neighbour more than one step closer would mean d is not the
                    // shortest distance.
                    assertTrue(t.distance(nx, nz) >= d - 1, "shortest distances at " + nx + "," + nz);
                    step |= t.distance(nx, nz) == d - 1;
                }
                assertTrue(step, "a step towards the target from " + x + "," + z);
                int[] next = t.next(x + 0.5, z + 0.5, 23.5, 16.5);
                assertTrue(t.distance(next[0], next[1]) < d, "next() moves closer from " + x + "," + z);
                int dx = next[0] - x, dz = next[1] - z;
                // A diagonal move counts only if both axis-aligned cells it passes are walkable,
                // so next never slips between two blocked corners.
                assertTrue(ArenaTerrain.canWalk(x, z, next[0], next[1]) && (dx == 0 || dz == 0
                        || ArenaTerrain.canWalk(x, z, x + dx, z) && ArenaTerrain.canWalk(x, z, x, z + dz)), "no corner cutting");
            }
        // 23,15 lies beside 23,14 but is too high to climb to, so the path from 23,14 detours and
        // costs more than one extra step.
        assertTrue(t.distance(23, 14) > t.distance(23, 15) + 1, "the wall is walked around from below");

        t.update(3.5, 3.5, 10);
        // next moves diagonally from 0,0 to 1,1, yet distance counts axis-aligned steps: 3 in x
        // plus 3 in z gives 6.
        assertArrayEquals(new int[]{1, 1}, t.next(0.5, 0.5, 3.5, 3.5), "diagonal steps on open ground");
        assertEquals(6, t.distance(0, 0));
    }

    @Test
    void theFieldIsRebuiltAtMostEverySixTicksAndAfterTimeGoesBack() {
        ArenaTerrain t = new ArenaTerrain();
        t.update(0, 0, 100);
        t.update(0.9, 0.2, 200);
        // The second update at tick 200 stays in the cell of the first, so the field built at tick
        // 100 is kept.
        assertEquals(1, t.rebuilds, "same cell, no rebuild");
        t.update(4, 4, 105);
        // Tick 105 is 5 ticks after the build at 100, so the field still centres on 0,0 although
        // the target moved to 4,4.
        assertEquals(0, t.distance(0, 0), "not within six ticks");
        t.update(4, 4, 109);
        // Tick 109 is 9 ticks after the last build, which allows a rebuild around 4,4.
        assertEquals(0, t.distance(4, 4));
        t.update(-4, -4, 50);
        // Tick 50 is earlier than the last build at 109, so the throttle is skipped and the field
        // is rebuilt at once.
        assertEquals(0, t.distance(-4, -4), "after a seek backwards the field follows at once");
    }
}
