/*
 * Manages breakable pots in the arena, at most 8 at once, and the pickups they leave. Pots are
 * placed at start, then every 400 ticks, either near a landmark or in a ring around the player.
 * Breaking one, directly or through the arc, blast and segment sweeps, removes the block and rolls
 * a diamond or one of three rewards shown as floating items. tick pulls nearby items to the player
 * and grants them on contact; the two timed buffs are copied into the build's flags, and stats are
 * reapplied when they change.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SupplySystem {
    public enum Reward {
        FOOD, HASTE, SPEED;
    }

    private final Run run;
    /**
     * Insertion order is kept and duplicate positions are ignored; this set is the only record of
     * which blocks count as pots.
     */
    private final Set<BlockPos> pots = new LinkedHashSet<>();
    private final List<Drop> drops = new ArrayList<>();
    /**
     * The first timed spawn comes at tick 300, then every 400 ticks after each one.
     */
    private int nextSpawn = 300;
    private int hasteUntil, speedUntil;
    public int broken;
    public int collected;

    SupplySystem(Run run) {
        this.run = run;
    }

    public int potCount() {
        return pots.size();
    }

    public void start() {
        // The 8-pot cap in place applies here too, so landmark pots beyond it are silently
        // skipped.
        for (int i = 0; i < 2; i++)
            spawnNearPlayer();
        for (ArenaTerrain.Landmark landmark : ArenaTerrain.LANDMARKS)
            for (int i = 0; i < 2; i++)
                place(BlockPos.containing(Arena.surface(landmark.x() + i * 2, landmark.z(), 0)));
    }

    public void spawn() {
        if (pots.size() >= 8)
            return;
        // Half the time it tries 8 random spots within 3 blocks of a landmark. If all fail, or the
        // coin lands false, it falls back to placing near the player.
        if (run.random.nextBoolean()) {
            ArenaTerrain.Landmark l = ArenaTerrain.LANDMARKS[run.random.nextInt(ArenaTerrain.LANDMARKS.length)];
            for (int i = 0; i < 8; i++) {
                int x = l.x() + run.random.nextInt(7) - 3;
                int z = l.z() + run.random.nextInt(7) - 3;
                if (place(BlockPos.containing(Arena.surface(x, z, 0))))
                    return;
            }
        }
        spawnNearPlayer();
    }

    private void spawnNearPlayer() {
        if (pots.size() >= 8)
            return;
        for (int i = 0; i < 30; i++) {
            // Spots fall 7 to 20 blocks from the player. Up to 30 attempts are made, and each
            // stops early on the first success.
            double a = run.random.nextDouble() * Math.PI * 2, r = 7 + run.random.nextDouble() * 13;
            Vec3 p = run.player.position().add(Math.cos(a) * r, 0, Math.sin(a) * r);
            if (Math.abs(p.x) > 43 || Math.abs(p.z) > 43)
                continue;
            if (place(BlockPos.containing(Arena.ground(p))))
                return;
        }
    }

    public boolean place(BlockPos pos) {
        // The block must sit exactly at terrain height, inside ±44 and on air; otherwise nothing
        // changes and false is returned.
        if (pots.size() >= 8 || pos.getY() != ArenaTerrain.height(pos.getX(), pos.getZ())
                || Math.abs(pos.getX()) > 44 || Math.abs(pos.getZ()) > 44 || !run.level.getBlockState(pos).isAir())
            return false;
        pots.add(pos);
        run.level.setBlock(pos, Blocks.DECORATED_POT.defaultBlockState(), 3);
        return true;
    }

    public boolean breakPot(BlockPos pos) {
        // Only tracked pots break, and only while a run or finale is active; a second call on the
        // same position returns false.
        if ((run.state != Run.State.RUNNING && run.state != Run.State.FINALE) || !pots.remove(pos))
            return false;
        BlockState previous = run.level.getBlockState(pos);
        run.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        run.level.levelEvent(2_001, pos, Block.getId(previous));
        broken++;
        Vec3 p = Vec3.atCenterOf(pos);
        double r = run.random.nextDouble();
        // With loot left: diamond 12%, food 50% (0.12–0.62), Quick Charge 19%, Soul Speed 19%.
        // Without loot, rolls under 0.12 also give food, making food 62%.
        if (r < 0.12 && run.unreservedLoot() > 0)
            run.dropDiamond(p, 1);
        else
            drop(p, r < 0.62 ? Reward.FOOD : r < 0.81 ? Reward.HASTE : Reward.SPEED);
        return true;
    }

    public Vec3 nearest(Vec3 point, double range) {
        Vec3 best = null;
        // The strict comparison leaves out a pot exactly at range; the result is null when none is
        // closer.
        double bestDistanceSqr = range * range;
        for (BlockPos pos : pots) {
            Vec3 p = Vec3.atCenterOf(pos);
            double d = p.distanceToSqr(point);
            if (d < bestDistanceSqr) {
                best = p;
                bestDistanceSqr = d;
            }
        }
        return best;
    }

    public void arc(Vec3 origin, Vec3 forward, double range, double cosine) {
        // Iterates over a copy because breakPot removes from the set being looped over.
        for (BlockPos pos : List.copyOf(pots)) {
            Vec3 offset = Combat.horizontal(Vec3.atCenterOf(pos).subtract(origin));
            // Pots must be within 1.5 blocks vertically, visible from just above the origin, and
            // in range. A cosine of -1 or less skips the direction test, which is how blast covers
            // a full circle.
            if (Math.abs(Vec3.atCenterOf(pos).y - origin.y) <= 1.5
                    && Arena.visible(origin.add(0, 0.2, 0), Vec3.atCenterOf(pos))
                    && offset.lengthSqr() <= range * range
                    && (cosine <= -1
                            || offset.normalize().dot(forward) >= cosine))
                breakPot(pos);
        }
    }

    public void blast(Vec3 center, double radius) {
        arc(center, Vec3.ZERO, radius, -1.0);
    }

    public void segment(Vec3 a, Vec3 b, double radius) {
        // The radius is padded by 0.4, so a segment of radius 1 breaks pots whose centres are
        // within 1.4 blocks of it.
        for (BlockPos pos : List.copyOf(pots))
            if (Combat.segmentDistanceSquared(Vec3.atCenterOf(pos), a, b) <= (radius + 0.4) * (radius + 0.4))
                breakPot(pos);
    }

    public void drop(Vec3 point, Reward reward) {
        // Beyond 24 live pickups a new reward is dropped without notice.
        if (drops.size() >= 24)
            return;
        Display.ItemDisplay visual = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, run.level);
        Item item = reward == Reward.FOOD ? Items.COOKED_BEEF : reward == Reward.HASTE ? Items.CLOCK : Items.SUGAR;
        visual.setItemStack(Menus.item(item,
                reward == Reward.FOOD ? "Food • +25 HP"
                        : reward == Reward.HASTE ? "Quick Charge • 15s" : "Soul Speed • 15s"));
        visual.setPos(Arena.surface(point.x, point.z, 0.45));
        visual.setNoGravity(true);
        visual.addTag(Arena.ENTITY_TAG);
        visual.setBillboardConstraints(Display.BillboardConstraints.CENTER);
        run.level.addFreshEntity(visual);
        drops.add(new Drop(visual, reward));
    }

    public void grant(Reward reward) {
        switch (reward) {
            case FOOD -> {
                run.build.heal(25);
                run.build.healingPickups++;
            }
            // 300 ticks gives the 15 seconds shown on the item label.
            case HASTE -> hasteUntil = run.ticks + 300;
            case SPEED -> speedUntil = run.ticks + 300;
        }
        collected++;
        refresh();
        run.applyStats();
        run.sound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.3F, 1.1F);
    }

    private void refresh() {
        run.build.supplyHaste = run.ticks < hasteUntil;
        run.build.supplySpeed = run.ticks < speedUntil;
    }

    public String status() {
        List<String> buffs = new ArrayList<>();
        if (run.ticks < hasteUntil)
            buffs.add("Quick Charge " + (hasteUntil - run.ticks + 19) / 20 + "s");
        if (run.ticks < speedUntil)
            buffs.add("Soul Speed " + (speedUntil - run.ticks + 19) / 20 + "s");
        return String.join(" • ", buffs);
    }

    public void tick() {
        if (run.ticks >= nextSpawn) {
            nextSpawn = run.ticks + 400;
            spawn();
        }
        // Flags are compared before and after refresh, so stats are reapplied only when a buff
        // starts or expires.
        boolean haste = run.build.supplyHaste;
        boolean speed = run.build.supplySpeed;
        refresh();
        if (haste != run.build.supplyHaste || speed != run.build.supplySpeed)
            run.applyStats();
        for (Iterator<Drop> iterator = drops.iterator(); iterator.hasNext();) {
            Drop drop = iterator.next();
            Vec3 delta = run.player.position().add(0, 0.45, 0).subtract(drop.visual.position());
            // Items inside the magnet radius with a clear line to the player move 0.35 blocks per
            // tick toward a point 0.45 above the player's feet.
            if (delta.lengthSqr() <= run.build.magnet() * run.build.magnet()
                    && Arena.visible(drop.visual.position(), run.player.position().add(0, 0.45, 0))) {
                // Within 1 block the reward is granted and the item removed through the iterator,
                // keeping the loop valid.
                if (delta.lengthSqr() < 1) {
                    grant(drop.reward);
                    drop.visual.discard();
                    iterator.remove();
                } else
                    drop.visual.setPos(drop.visual.position().add(delta.normalize().scale(0.35)));
            }
        }
    }

    public void clear() {
        pots.forEach(p -> {
            // Only blocks still holding a pot are cleared, so anything else now at that position
            // is left alone.
            if (run.level.getBlockState(p).is(Blocks.DECORATED_POT))
                run.level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        });
        pots.clear();
        drops.forEach(d -> d.visual.discard());
        drops.clear();
        speedUntil = hasteUntil = 0;
        refresh();
    }

    private record Drop(Display.ItemDisplay visual, Reward reward) {
    }
}
