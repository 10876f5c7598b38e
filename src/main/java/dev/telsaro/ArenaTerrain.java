/*
 * Precomputes a 101 by 101 height map for blocks -50 to 50, with flat Arena.Y outside it, and
 * offers predicates for the crossing, ruin walls and slime pads. Each instance also keeps a
 * breadth-first distance field over the 95 by 95 cells within EDGE of the origin. update rebuilds
 * that field toward a target cell, next picks a neighbouring cell that lowers the distance, and
 * distance reads it. Walkability allows a step to rise at most one block but to drop any depth.
 */
package dev.telsaro;

import java.util.Arrays;

public final class ArenaTerrain {
    public static final int EDGE = 47, SIZE = EDGE * 2 + 1, MIN_Y = 60, MAX_Y = 74;
    /**
     * Indexed as (z+50)*101 + x+50, so (-50,-50) maps to 0 and (50,50) to 10200.
     */
    private static final int[] HEIGHTS = new int[101 * 101];
    private final int[] distances = new int[SIZE * SIZE], queue = new int[SIZE * SIZE];
    /**
     * lastUpdate starts at -100 so that the first update rebuilds right away.
     */
    private int target = -1, lastUpdate = -100;
    public int rebuilds;

    public record Landmark(String name, int x, int z) {}
    static {
        for (int x = -50; x <= 50; x++) for (int z = -50; z <= 50; z++) HEIGHTS[(z + 50) * 101 + x + 50] = calculate(x, z);
    }

    public static final Landmark[] LANDMARKS = {
            new Landmark("Mossy Rise", -24, -19), new Landmark("Ruined Terrace", 25, 19),
            new Landmark("Old Well", -22, 25), new Landmark("Stone Crossing", 11, 19),
            new Landmark("Windward Ridge", 25, -23)};

    public static int height(double x, double z) { return height((int) Math.floor(x), (int) Math.floor(z)); }
    public static int height(int x, int z) {
        return Math.abs(x) <= 50 && Math.abs(z) <= 50 ? HEIGHTS[(z + 50) * 101 + x + 50] : Arena.Y;
    }

    private static int calculate(int x, int z) {
        if (Math.abs(x) <= 5 && Math.abs(z) <= 5) return Arena.Y;
        double d = Math.hypot((x + 24) / 21.0, (z + 19) / 20.0);
        // The hill is centred at (-24,-19). There d is 0, floor(11) is capped to 9, and the height
        // falls to 0 at the ellipse edge.
        int hill = Math.max(0, Math.min(9, (int) Math.floor((1 - d) * 11)));
        // The plateau rises one per block in from its z edges, up to 8. East of x=27 it slopes
        // down to 1 at x=35.
        int plateau = x >= 18 && x <= 35 && z >= 10 && z <= 29 ? Math.min(8, Math.min(z - 9, 30 - z)) : 0;
        if (x > 27) plateau = Math.min(plateau, Math.max(0, 36 - x));
        d = Math.hypot((x + 22) / 17.0, (z - 25) / 17.0);
        int pond = Math.max(0, Math.min(4, (int) Math.floor((1 - d) * 5)));
        int dx = Math.abs(x + 22), dz = Math.abs(z - 25);
        // Raises the cells two away from the well centre. The four cells in line with the centre
        // stay low as gaps.
        boolean curb = (dx == 2 && dz <= 2 || dz == 2 && dx <= 2) && dx != 0 && dz != 0;
        d = Math.hypot((x - 25) / 18.0, (z + 23) / 18.0);
        int ridge = Math.max(0, Math.min(7, (int) Math.floor((1 - d) * 9)));
        int ravine = x >= 7 && x <= 17 && z >= 8 && z <= 39
                ? Math.max(0, Math.min(4, Math.min(Math.min(x - 6, 18 - x), Math.min(z - 7, 40 - z)))) : 0;
        // Adds the tallest of ridge, hill and plateau and subtracts the deepest of pond and
        // ravine, so overlapping features do not stack.
        int y = Arena.Y + Math.max(ridge, Math.max(hill, plateau)) - Math.max(pond, ravine) + (curb ? 1 : 0);
        if (ruinWall(x, z)) y++;
        // The crossing overrides everything with a ramp: x=3 gives Arena.Y+3, and x from 8 onward
        // gives Arena.Y+8.
        if (z >= 18 && z <= 21 && x >= 0 && x <= 19) y = Arena.Y + Math.min(8, x);
        return y;
    }

    public static boolean crossing(int x, int z) { return z >= 18 && z <= 21 && x >= 0 && x <= 19; }
    public static boolean ruinWall(int x, int z) {
        return (z == 15 || z == 25) && x >= 22 && x <= 27 && x != 24;
    }
    public static boolean slime(int x, int z) { return x >= 20 && x <= 22 && z >= 17 && z <= 19 || x >= -20 && x <= -18 && z >= -13 && z <= -11 || x >= 12 && x <= 14 && z >= 25 && z <= 27 || x >= 27 && x <= 29 && z >= -19 && z <= -17; }

    private static int index(int x, int z) { return (z + EDGE) * SIZE + x + EDGE; }
    private static boolean inside(int x, int z) { return Math.abs(x) <= EDGE && Math.abs(z) <= EDGE; }
    public static boolean canWalk(int ax, int az, int bx, int bz) {
        return inside(bx, bz) && height(bx, bz) - height(ax, az) <= 1;
    }

    // Breadth-first distance field towards the target cell, rebuilt at most every 6 ticks.
    public void update(double px, double pz, int tick) {
        int tx = Math.clamp((int) Math.floor(px), -EDGE, EDGE), tz = Math.clamp((int) Math.floor(pz), -EDGE, EDGE);
        // A tick lower than the last rebuild means the counter restarted, so the throttle is
        // reset.
        int next = index(tx, tz); if (tick < lastUpdate) lastUpdate = -100;
        if (target == next || tick - lastUpdate < 6) return;
        target = next; lastUpdate = tick; rebuilds++;
        Arrays.fill(distances, Integer.MAX_VALUE); int head = 0, tail = 0;
        distances[target] = 0; queue[tail++] = target;
        while (head < tail) {
            int at = queue[head++], x = at % SIZE - EDGE, z = at / SIZE - EDGE;
            for (int i = 0; i < 4; i++) {
                int nx = x + (i == 0 ? 1 : i == 1 ? -1 : 0), nz = z + (i == 2 ? 1 : i == 3 ? -1 : 0);
                // Walkability is checked from the neighbour into the current cell. The search
                // grows outward from the target, so distances count moves toward it.
                if (!inside(nx, nz) || !canWalk(nx, nz, x, z)) continue;
                // Each cell is queued at most once, so the queue never needs more than SIZE*SIZE
                // slots. Unreachable cells keep Integer.MAX_VALUE.
                int ni = index(nx, nz); if (distances[ni] != Integer.MAX_VALUE) continue;
                distances[ni] = distances[at] + 1; queue[tail++] = ni;
            }
        }
    }

    public int[] next(double px, double pz, double gx, double gz) {
        int x = Math.clamp((int) Math.floor(px), -EDGE, EDGE), z = Math.clamp((int) Math.floor(pz), -EDGE, EDGE);
        int bx = x, bz = z; double best = distances[index(x, z)];
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // A diagonal step also needs both orthogonal steps to be walkable, so paths never cut
            // corners.
            if (dx == 0 && dz == 0 || !canWalk(x, z, x + dx, z + dz)
                    || dx != 0 && dz != 0 && (!canWalk(x, z, x + dx, z) || !canWalk(x, z, x, z + dz))) continue;
            // The 0.001 term only breaks ties in favour of the neighbour nearer (gx,gz). best
            // starts at the current cell without that term, so the result moves only when a
            // neighbour's distance is strictly smaller.
            double score = distances[index(x + dx, z + dz)] + Math.hypot(x + dx - gx, z + dz - gz) * .001;
            if (score < best) { best = score; bx = x + dx; bz = z + dz; }
        }
        return new int[]{bx, bz};
    }

    /**
     * Every cell reads 0 before the first rebuild.
     */
    public int distance(int x, int z) { return distances[index(x, z)]; }
}
