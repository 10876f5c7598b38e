/*
 * Indexes values in a grid of 3-unit square cells on the x/z plane, so nearby values can be found
 * without scanning all of them. Each value's coordinates are read through the two functions given
 * to the constructor. A rebuild refills the grid from a collection, and a query then visits only
 * the cells that overlap the search square.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public final class SpatialGrid<T> {
    private static final double CELL = 3.0;
    private final Map<Long, ArrayList<T>> cells = new HashMap<>();
    private final ToDoubleFunction<T> x;
    private final ToDoubleFunction<T> z;

    public SpatialGrid(ToDoubleFunction<T> x, ToDoubleFunction<T> z) {
        this.x = x;
        this.z = z;
    }

    /**
     * Floor, not truncation, so values just below zero fall into cell -1: -0.5 / 3 floors to -1,
     * while a cast alone would give 0.
     */
    private static int cell(double p) {
        return (int) Math.floor(p / CELL);
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits; masking z keeps a negative z from sign-extending across them,
        // so the keys for (0,-1) and (-1,-1) differ.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    public void rebuild(Collection<T> values) {
        // Buckets are emptied rather than removed, so their lists get reused and empty entries
        // stay in the map.
        cells.values().forEach(List::clear);
        for (T v : values)
            cells.computeIfAbsent(key(cell(x.applyAsDouble(v)), cell(z.applyAsDouble(v))), k -> new ArrayList<>())
                    .add(v);
    }

    public List<T> query(double x, double z, double radius) {
        List<T> result = new ArrayList<>();
        queryInto(x, z, radius, Integer.MAX_VALUE, result);
        return result;
    }

    public void queryInto(double x, double z, double radius, int limit, List<T> result) {
        result.clear();
        for (int cx = cell(x - radius); cx <= cell(x + radius); cx++)
            for (int cz = cell(z - radius); cz <= cell(z + radius); cz++) {
                ArrayList<T> bucket = cells.get(key(cx, cz));
                if (bucket != null)
                    for (T v : bucket)
                        if (Math.abs(this.x.applyAsDouble(v) - x) <= radius
                                && Math.abs(this.z.applyAsDouble(v) - z) <= radius) {
                            result.add(v);
                            // Returns as soon as the list holds limit values, so later cells are
                            // never visited.
                            if (result.size() >= limit)
                                return;
                        }
            }
    }
}
