/*
 * Builds and tears down a fixed arena in the telsaro:meadow dimension and offers terrain queries
 * built on ArenaTerrain's height map. prepare forces and loads chunks, removes tagged entities,
 * then writes blocks around the origin. release removes tagged entities again and un-forces only
 * the chunks that prepare forced. clip, visible and groundHit sample the same height map that
 * prepare builds from, so sight and ground checks match the placed blocks.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class Arena {
    public static final ResourceKey<Level> KEY =
            ResourceKey.create(Registries.DIMENSION, Identifier.parse("telsaro:meadow"));

    public static final int Y = 64, RADIUS = 48;
    public static final String ENTITY_TAG = "telsaro_owned";

    /**
     * Packed positions of the chunks for which setChunkForced returned true. Chunks that were
     * already forced are left out, so release does not un-force them.
     */
    private final Set<Long> forcedByUs = new HashSet<>();
    /**
     * After the first prepare, later calls skip refilling columns 58 to 79 and only redo the
     * surface layer and decorations.
     */
    private boolean built;

    public static Vec3 ground(Vec3 p)                  { return new Vec3(p.x, ArenaTerrain.height(p.x, p.z), p.z); }
    public static Vec3 surface(double x, double z, double eye) {
        return new Vec3(x, ArenaTerrain.height(x, z) + eye, z);
    }

    // Samples the segment and returns the first point that dips below the terrain, or the end point.
    public static Vec3 clip(Vec3 from, Vec3 to) {
        // About eight samples per block of segment length, with at least one. A 2-block segment
        // gives 16 steps and 17 samples, counting both ends.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) * 8));
        for (int i = 0; i <= steps; i++) {
            double p = (double) i / steps;
            double x = from.x + (to.x - from.x) * p;
            double y = from.y + (to.y - from.y) * p;
            double z = from.z + (to.z - from.z) * p;
            // The 0.03 margin counts a point just above the surface as blocked. A start point that
            // lies under the terrain is returned at once.
            if (y < ArenaTerrain.height(x, z) + 0.03) return new Vec3(x, y, z);
        }
        return to;
    }

    /**
     * True when the point clip returns lies within about 0.003 of the target, meaning no earlier
     * sample was blocked.
     */
    public static boolean visible(Vec3 from, Vec3 to) { return clip(from, to).distanceToSqr(to) < 1.0E-5; }
    public static boolean groundHit(Vec3 player, Vec3 impact, double radius) {
        // The vertical gap must be under 0.85, and the horizontal distance within radius; both
        // sides are squared, which avoids a square root.
        return Math.abs(player.y - impact.y) < .85
                && Combat.horizontal(player.subtract(impact)).lengthSqr() <= radius * radius;
    }

    public void prepare(ServerLevel l, long seed) {
        // Chunks -4 to 3 on each axis, 64 in all, span blocks -64 to 63, which covers the -50 to
        // 50 build area.
        for (int x = -4; x <= 3; x++) for (int z = -4; z <= 3; z++) {
            if (l.setChunkForced(x, z, true)) forcedByUs.add(ChunkPos.pack(x, z));
            l.getChunk(x, z);
        }
        clearEntities(l);
        // Seeded, so the same seed gives the same layout. Every r call below draws from one
        // sequence, so adding or removing a draw shifts all later picks.
        Random r = new Random(seed);
        for (int x = -50; x <= 50; x++) for (int z = -50; z <= 50; z++) {
            int h = ArenaTerrain.height(x, z), ring = Math.max(Math.abs(x), Math.abs(z));
            // Below the grass layer at h-1 the column is dirt, with stone bricks under the
            // crossing and mossy bricks under the plateau. Above h-1 it is air up to 79.
            if (!built) for (int y = 58; y <= 79; y++) set(l, x, y, z, y < h - 1
                    ? (ArenaTerrain.crossing(x, z) && y >= 60 ? Blocks.STONE_BRICKS
                       : x >= 18 && x <= 35 && z >= 10 && z <= 29 && y >= 64 ? Blocks.MOSSY_STONE_BRICKS : Blocks.DIRT)
                    : y == h - 1 ? Blocks.GRASS_BLOCK : Blocks.AIR);
            // Rings 49 and 50 skip surface styling. Ring 49 gets a mossy cobblestone wall block at
            // ground height.
            if (ring >= 49) { if (ring == 49) set(l, x, h, z, Blocks.MOSSY_COBBLESTONE); continue; }
            set(l, x, h, z, Blocks.AIR);
            Block floor = Math.abs(x) >= 2 && Math.abs(z) >= 2 ? Blocks.GRASS_BLOCK : Blocks.COARSE_DIRT;
            // Later assignments override earlier ones. Priority runs slime, ruin wall, plateau
            // stripe, low ground (h at most 61), crossing, landmark, then default grass or coarse
            // dirt along the axes.
            for (ArenaTerrain.Landmark m : ArenaTerrain.LANDMARKS)
                if (Math.abs(x - m.x()) <= 3 && Math.abs(z - m.z()) <= 3) floor =
                        r.nextBoolean() ? Blocks.MOSSY_STONE_BRICKS : Blocks.CRACKED_STONE_BRICKS;
            if (ArenaTerrain.crossing(x, z)) floor = (x + z) % 4 == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS;
            if (h <= 61) floor = r.nextInt(5) == 0 ? Blocks.GRAVEL : Blocks.COARSE_DIRT;
            if (x >= 18 && x <= 35 && z >= 10 && z <= 29 && (x + z) % 7 == 0) floor = Blocks.MOSSY_STONE_BRICKS;
            if (ArenaTerrain.ruinWall(x, z)) floor = Blocks.CRACKED_STONE_BRICKS;
            if (ArenaTerrain.slime(x, z)) floor = Blocks.SLIME_BLOCK;
            set(l, x, h - 1, z, floor);
            // About one in 35 grass cells, away from the centre cross and the outer rings, gets a
            // plant.
            if (floor == Blocks.GRASS_BLOCK && ring < 46 && Math.abs(x) > 4 && Math.abs(z) > 4 && r.nextInt(35) == 0)
                set(l, x, h, z, r.nextBoolean() ? Blocks.SHORT_GRASS : Blocks.AZURE_BLUET);
        }
        built = true;
        // i takes the values -40, -24, -8, 8, 24 and 40. That places six lantern posts along the
        // z=50 edge and six logs with leaves along x=-50.
        for (int i = -40; i <= 40; i += 16) {
            int h = ArenaTerrain.height(i, 50); set(l, i, h, 50, Blocks.MOSSY_COBBLESTONE); set(l, i, h + 1, 50, Blocks.SOUL_LANTERN);
            set(l, -50, 64, i, Blocks.OAK_LOG); set(l, -50, 65, i, Blocks.OAK_LEAVES);
        }
    }

    private void set(ServerLevel l, int x, int y, int z, Block b) {
        BlockPos p = new BlockPos(x, y, z);
        // Skipping unchanged blocks avoids needless updates on repeat prepares. Flag 3 notifies
        // neighbours and sends the change to clients.
        if (!l.getBlockState(p).is(b)) l.setBlock(p, b.defaultBlockState(), 3);
    }

    public void clearEntities(ServerLevel l) {
        List<Entity> stale = new ArrayList<>();
        // The matches are collected first and discarded afterwards, so the entity collection is
        // not changed while it is being iterated.
        l.getAllEntities().forEach(e -> { if (e.entityTags().contains(ENTITY_TAG)) stale.add(e); });
        stale.forEach(Entity::discard);
    }

    public void release(ServerLevel l) {
        clearEntities(l);
        // Only the chunks recorded by prepare are un-forced. The set is then emptied, so a second
        // release leaves them alone.
        for (long packed : forcedByUs) {
            ChunkPos p = ChunkPos.unpack(packed); l.setChunkForced(p.x(), p.z(), false);
        }
        forcedByUs.clear();
    }
}
