/*
 * The grid is checked against a brute-force scan: for random points and query squares it must
 * return exactly the points whose x and z both lie within r of the centre, each once. A second
 * test checks the result limit, the clearing of the output list, and that rebuild drops the old
 * points.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.*;

class SpatialGridTest {
    private record P(double x, double z) {}

    private final SpatialGrid<P> grid = new SpatialGrid<>(P::x, P::z);

    @Test
    void queriesFindExactlyThePointsInTheSquareAcrossCellsAndSigns() {
        Random random = new Random(7);
        // Hand-placed points sit just either side of zero and of the 3 boundary, so rounding to
        // cells at negative coordinates is tested.
        List<P> points = new ArrayList<>(List.of(new P(-0.01, 0), new P(0, -0.01), new P(2.99, 3), new P(-3, -3.01)));
        for (int i = 0; i < 400; i++) points.add(new P(random.nextDouble() * 100 - 50, random.nextDouble() * 100 - 50));
        grid.rebuild(points);
        for (int i = 0; i < 200; i++) {
            double x = random.nextDouble() * 110 - 55, z = random.nextDouble() * 110 - 55, r = random.nextDouble() * 9;
            // The first four queries are centred on the origin with r = 3, so they reach those
            // edge points exactly.
            if (i < 4) { x = 0; z = 0; r = 3; }
            double cx = x, cz = z, cr = r;
            List<P> expected = points.stream().filter(p -> Math.abs(p.x - cx) <= cr && Math.abs(p.z - cz) <= cr).toList();
            List<P> found = grid.query(x, z, r);
            assertEquals(new HashSet<>(expected), new HashSet<>(found), x + "," + z + " r=" + r);
            // The set comparison alone would hide duplicates, so the sizes are compared too.
            assertEquals(expected.size(), found.size(), "no point twice");
        }
    }

    @Test
    void limitStopsEarlyAndRebuildForgetsMovedPoints() {
        grid.rebuild(List.of(new P(1, 1), new P(1.5, 1), new P(2, 2), new P(-1, -1)));
        List<P> out = new ArrayList<>(List.of(new P(99, 99)));
        // All four points lie within 5 of the origin, but the limit is 3. The output must hold 3
        // entries, and the placeholder already in the list must be cleared first.
        grid.queryInto(0, 0, 5, 3, out);
        assertEquals(3, out.size(), "the list is cleared, then filled up to the limit");
        assertFalse(out.contains(new P(99, 99)));
        grid.rebuild(List.of(new P(40, 40)));
        assertEquals(List.of(), grid.query(0, 0, 5));
        assertEquals(List.of(new P(40, 40)), grid.query(41, 39, 1));
    }
}
