/*
 * Runs three relic weapons that act in the world, each driven by the caller invoking tick once per
 * game tick, since every timer compares against run.ticks. activateCrystals spawns item displays
 * that tickCrystals then orbits around the player, sweeping each crystal's path for hits.
 * throwPotions launches Bottle projectiles that tickBottles steps under gravity until they land
 * and become or refresh a Cloud. tick then pulses cloud damage and particles. block and revive
 * spend the shield and both push enemies back through repel, while clear and resetClocks remove
 * every spawned entity.
 */
package dev.telsaro;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Physical relic attacks: orbiting crystals, thrown potions that leave damaging clouds, and the shield's block and revival. */
public final class RelicCombat {
    /**
     * A full cloud list evicts its oldest cloud, a throw that would exceed the bottle cap is
     * refused outright, and the crystal count is trimmed to its cap.
     */
    public static final int CLOUD_CAP = 8;
    public static final int BOTTLE_CAP = 14;
    public static final int CRYSTAL_CAP = 14;

    private final Run run;
    private final Combat combat;
    private final List<Display.ItemDisplay> crystals = new ArrayList<>();
    /**
     * Maps an enemy's UUID to the first tick at which a crystal may hit it again, so one enemy
     * takes at most one crystal hit every 8 ticks.
     */
    private final Map<UUID, Integer> crystalHits = new HashMap<>();
    private final List<Bottle> bottles = new ArrayList<>();
    private final List<Cloud> clouds = new ArrayList<>();
    /**
     * orbitUntil ends the orbit, and orbitStarted anchors the angle so that each activation starts
     * its crystals from the same phase.
     */
    private int orbitUntil;
    private int orbitStarted;
    /**
     * Tick from which block is allowed again; zero, or any past tick, means the shield is ready.
     */
    private int shieldReady;
    /**
     * Set by the first successful revive and cleared by neither clear nor resetClocks, so within
     * this object the revival works once.
     */
    public boolean revivalSpent;
    public int blocks;
    public int revivals;
    public int bottlesThrown;
    public int cloudsCreated;

    private static final class Bottle {
        final Display.ItemDisplay visual;
        final boolean evolved;
        final double damage;
        final double radius;
        final int duration;
        Vec3 pos;
        Vec3 velocity;
        int age;

        Bottle(Display.ItemDisplay visual, boolean evolved, WeaponTuning t, int duration, Vec3 pos, Vec3 velocity) {
            this.visual = visual;
            this.evolved = evolved;
            this.damage = t.damage();
            this.radius = t.radius();
            this.duration = duration;
            this.pos = pos;
            this.velocity = velocity;
        }
    }

    /**
     * A damaging ground field; expires is an absolute tick, and a merge may push it later while
     * born stays fixed.
     */
    private record Cloud(Vec3 center, double damage, double radius, int born, int expires, boolean evolved) {
        double size(int tick) {
            // Evolved clouds widen linearly to 1.6 times radius over 50 ticks: radius 3 at 25
            // ticks old gives 3 × (1 + 0.6 × 0.5) = 3.9, and from 50 ticks on it stays 4.8.
            return radius * (evolved ? 1 + 0.6 * Math.min(1, (tick - born) / 50.0) : 1);
        }
    }

    RelicCombat(Run run, Combat combat) {
        this.run = run;
        this.combat = combat;
    }

    public int crystalCount() {
        return crystals.size();
    }

    public int bottleCount() {
        return bottles.size();
    }

    public int cloudCount() {
        return clouds.size();
    }

    public int shieldRemaining() {
        // Ticks left on the shield cooldown, floored at zero once shieldReady has passed.
        return Math.max(0, shieldReady - run.ticks);
    }

    public List<RunNetwork.Field> fields() {
        return clouds.stream().map(c -> new RunNetwork.Field(
                c.center.x, c.center.y, c.center.z, (float) c.size(run.ticks), c.evolved
        )).toList();
    }

    /**
     * Builds, spawns and returns a display of the weapon's projectile item, uniformly scaled and
     * tagged with the arena tag; position updates are interpolated over 2 ticks.
     */
    private Display.ItemDisplay display(Content.Weapon w, boolean evolved, Vec3 pos, float scale) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, run.level);
        display.setItemStack(WeaponVisuals.projectile(w, evolved));
        display.setPos(pos);
        display.setPosRotInterpolationDuration(2);
        display.setNoGravity(true);
        display.setSilent(true);
        display.setTransformation(new Transformation(null, null, new Vector3f(scale), null));
        display.addTag(Arena.ENTITY_TAG);
        run.level.addFreshEntity(display);
        return display;
    }

    /**
     * Refuses while an orbit is already running, so a second call cannot stack crystals.
     */
    public boolean activateCrystals() {
        if (!crystals.isEmpty()) {
            return false;
        }
        var t = WeaponTuning.of(run.build, Content.Weapon.CRYSTAL);
        boolean evo = run.build.evolved.contains(Content.Weapon.CRYSTAL);
        orbitStarted = run.ticks;
        orbitUntil = run.ticks + WeaponTuning.durationTicks(run.build, Content.Weapon.CRYSTAL);
        // Evolution doubles the crystal count before the cap: amount 5 gives 10, and amount 8
        // gives 16, trimmed to 14.
        int count = Math.min(CRYSTAL_CAP, t.amount() * (evo ? 2 : 1));
        for (int i = 0; i < count; i++) {
            crystals.add(display(Content.Weapon.CRYSTAL, evo, run.player.position().add(0, 1, 0), evo ? 0.65f : 0.8f));
        }
        run.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.24f, 0.75f);
        return true;
    }

    public boolean throwPotions() {
        var t = WeaponTuning.of(run.build, Content.Weapon.POTION);
        // The check is all or nothing, so with 12 bottles airborne and an amount of 3 the whole
        // volley is refused.
        if (bottles.size() + t.amount() > BOTTLE_CAP) {
            return false;
        }
        Vec3 origin = combat.source(Content.Weapon.POTION);
        List<Combat.Enemy> targets = new ArrayList<>(combat.nearby(origin, 18).stream().filter(Combat.Enemy::alive).toList());
        targets.sort(Comparator.comparingDouble(e -> e.center().distanceToSqr(origin)));
        // A supply position is sought only when no living enemy is within 18 blocks, and with
        // neither the throw fails without spawning anything.
        Vec3 pot = targets.isEmpty() ? run.supplies.nearest(origin, 18) : null;
        if (targets.isEmpty() && pot == null) {
            return false;
        }
        boolean evolved = run.build.evolved.contains(Content.Weapon.POTION);
        for (int i = 0; i < t.amount(); i++) {
            // Bottle i aims at the (3i)th nearest enemy, clamped to the farthest: with 4 targets
            // and 3 bottles the indices are 0, 3 and 3.
            Vec3 target = targets.isEmpty() ? pot : targets.get(Math.min(targets.size() - 1, i * 3)).mob.position();
            target = Arena.ground(target).add(0, 0.1, 0);
            // Flight time starts near 1.4 ticks per block, kept within 24 to 38: a 10-block throw
            // gives 14, raised to 24.
            int flight = Math.clamp((int) (origin.distanceTo(target) * 1.4), 24, 38);
            // The condition is the launch's upward speed; flight grows until that speed reaches
            // 0.22 or flight hits 52, so near or downhill throws still arc visibly.
            while (flight < 52 && (target.y - origin.y) / flight + 0.0225 * (flight - 1) < 0.22) {
                flight++;
            }
            // Adding half the 0.045 per-tick gravity times (flight − 1) to the climb cancels the
            // total drop of 0.045 × flight × (flight − 1) / 2, so the bottle reaches the target
            // exactly after flight steps.
            Vec3 velocity = target.subtract(origin).scale(1.0 / flight).add(0, 0.0225 * (flight - 1), 0);
            bottles.add(new Bottle(display(Content.Weapon.POTION, evolved, origin, 0.65f), evolved, t,
                    WeaponTuning.durationTicks(run.build, Content.Weapon.POTION), origin, velocity));
            bottlesThrown++;
        }
        run.sound(SoundEvents.SPLASH_POTION_THROW, 0.2f, 0.9f);
        return true;
    }

    public void tick() {
        tickCrystals();
        tickBottles();
        // Expired clouds go first so that none pulses on its final tick.
        clouds.removeIf(cloud -> run.ticks >= cloud.expires);
        for (Cloud c : clouds) {
            double radius = c.size(run.ticks);
            // Every 10 ticks each cloud damages living enemies inside its current horizontal
            // radius, within 1.1 blocks of its height and with line of sight from just above its
            // centre.
            if (run.ticks % 10 == 0) {
                run.supplies.blast(c.center.add(0, 0.5, 0), radius);
                for (Combat.Enemy e : combat.nearby(c.center, radius)) {
                    if (e.alive() && Combat.horizontal(e.mob.position().subtract(c.center)).lengthSqr() <= radius * radius
                            && Math.abs(e.mob.getY() - c.center.y) <= 1.1
                            && Arena.visible(c.center.add(0, 0.7, 0), e.center())) {
                        combat.hit(Content.Weapon.POTION, e, c.damage, Vec3.ZERO);
                    }
                }
            }
            if (run.ticks % 4 == 0) {
                double a = run.random.nextDouble() * Math.PI * 2;
                // The square root spreads particle spots evenly over the disc's area instead of
                // crowding them at the centre.
                double r = Math.sqrt(run.random.nextDouble()) * radius;
                Vec3 p = Arena.surface(c.center.x + Math.cos(a) * r, c.center.z + Math.sin(a) * r, 0.25);
                if (Math.abs(p.y - 0.25 - c.center.y) <= 1.1
                        && Arena.visible(c.center.add(0, 0.7, 0), p.add(0, 0.45, 0))) {
                    run.particles(c.evolved
                            ? PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.3f)
                            : ParticleTypes.WITCH, p, 2, 0.12);
                }
            }
        }
        // Cloud fields are sent to clients every 5 ticks rather than on every change.
        if (run.ticks % 5 == 0) {
            RunNetwork.fields(run);
        }
    }

    private void tickCrystals() {
        if (crystals.isEmpty()) {
            return;
        }
        // Losing the crystal weapon ends the orbit as surely as the timer does.
        if (!run.build.weapons.containsKey(Content.Weapon.CRYSTAL) || run.ticks >= orbitUntil) {
            clearCrystals();
            return;
        }
        var t = WeaponTuning.of(run.build, Content.Weapon.CRYSTAL);
        boolean evo = run.build.evolved.contains(Content.Weapon.CRYSTAL);
        // Evolved crystals split into two rings of equal size: 10 crystals give perOrbit 5, with
        // indices 5 to 9 on the outer ring.
        int perOrbit = crystals.size() / (evo ? 2 : 1);
        Vec3 center = run.player.position().add(0, 0.9, 0);
        for (int i = 0; i < crystals.size(); i++) {
            boolean outer = evo && i >= perOrbit;
            // Both rings turn at 0.13 radians per tick in opposite directions, and ring members
            // sit 2π / perOrbit apart, which is 72° for 5.
            double angle = (run.ticks - orbitStarted) * (outer ? -0.13 : 0.13)
                    + (i % perOrbit) * Math.PI * 2 / perOrbit;
            double radius = t.radius() * (outer ? 1.35 : 1);
            Vec3 point = center.add(Math.cos(angle) * radius, Math.sin(angle * 2) * 0.12, Math.sin(angle) * radius);
            Display.ItemDisplay visual = crystals.get(i);
            Vec3 previous = visual.position();
            boolean visible = Arena.visible(center, point);
            // A blocked crystal is drawn at the obstacle but deals no damage this tick.
            visual.setPos(visible ? point : Arena.clip(center, point));
            visual.setYRot((float) Math.toDegrees(-angle));
            if (!visible) {
                continue;
            }
            // A jump of more than 2 blocks, such as after being clipped or a fast player move, is
            // treated as a point so the sweep cannot cover the whole gap.
            if (previous.distanceToSqr(point) > 4) {
                previous = point;
            }
            run.supplies.segment(previous, point, 0.55);
            for (Combat.Enemy e : combat.nearby(point, 1.6)) {
                // Hits test the distance from the segment the crystal travelled this tick, so fast
                // crystals do not pass through enemies between ticks.
                if (e.alive() && crystalHits.getOrDefault(e.mob.getUUID(), 0) <= run.ticks
                        && Combat.segmentDistanceSquared(e.center(), previous, point) <= 0.85 * 0.85
                        && Arena.visible(center, e.center())) {
                    crystalHits.put(e.mob.getUUID(), run.ticks + 8);
                    combat.hit(Content.Weapon.CRYSTAL, e, t.damage(),
                            Combat.horizontal(e.center().subtract(center)).normalize().scale(0.7));
                }
            }
        }
        // Expired cooldowns are pruned every 20 ticks to keep the map from growing with dead
        // enemies.
        if (run.ticks % 20 == 0) {
            crystalHits.values().removeIf(tick -> tick <= run.ticks);
        }
    }

    private void tickBottles() {
        Iterator<Bottle> iterator = bottles.iterator();
        while (iterator.hasNext()) {
            Bottle b = iterator.next();
            b.age++;
            Vec3 previous = b.pos;
            Vec3 next = b.pos.add(b.velocity);
            // Arena.clip shortens the step at an obstacle, so a result away from next means the
            // bottle struck something.
            Vec3 hit = Arena.clip(b.pos, next);
            boolean impact = hit.distanceToSqr(next) > 1e-5
                    || next.y <= ArenaTerrain.height(next.x, next.z) + 0.15 || b.age >= 58;
            // The bottle stays at the clipped point, and gravity changes its speed only after the
            // move, which is the order the launch formula in throwPotions assumes.
            b.pos = hit;
            b.velocity = b.velocity.add(0, -0.045, 0);
            b.visual.setPos(b.pos);
            b.visual.setXRot(b.age * 12f);
            if (!impact) {
                continue;
            }
            b.visual.discard();
            iterator.remove();
            // A bottle landing beyond the terrain edge breaks without forming a cloud.
            if (Math.abs(b.pos.x) > ArenaTerrain.EDGE || Math.abs(b.pos.z) > ArenaTerrain.EDGE) {
                continue;
            }
            Vec3 ground = Arena.ground(b.pos);
            // A ground point more than a block above the bottle means it struck a raised surface
            // from the side, so the ground below its last free position is used.
            if (ground.y > b.pos.y + 1) {
                ground = Arena.ground(previous);
            }
            int merge = -1;
            for (int i = 0; i < clouds.size(); i++) {
                Cloud c = clouds.get(i);
                // A landing merges into the first cloud of the same kind whose centre lies within
                // 0.65 times the smaller of the two radii.
                if (c.evolved == b.evolved && c.center.distanceToSqr(ground) < Math.pow(Math.min(c.radius, b.radius) * 0.65, 2)) {
                    merge = i;
                    break;
                }
            }
            if (merge >= 0) {
                Cloud c = clouds.get(merge);
                // The merged cloud keeps its centre and birth tick, takes the larger damage and
                // radius, and lasts a full duration from now.
                clouds.set(merge, new Cloud(c.center, Math.max(c.damage, b.damage), Math.max(c.radius, b.radius),
                        c.born, run.ticks + b.duration, b.evolved));
            } else {
                // With 8 clouds the oldest in list order is evicted, though a merged cloud keeps
                // its original slot.
                if (clouds.size() == CLOUD_CAP) {
                    clouds.removeFirst();
                }
                clouds.add(new Cloud(ground, b.damage, b.radius, run.ticks, run.ticks + b.duration, b.evolved));
            }
            // Counts every landing that forms or refreshes a cloud, merges included.
            cloudsCreated++;
            run.supplies.blast(ground.add(0, 0.5, 0), b.radius);
            run.sound(SoundEvents.SPLASH_POTION_BREAK, 0.14f, b.evolved ? 0.75f : 1.1f);
            run.particles(b.evolved
                    ? PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 0.3f)
                    : ParticleTypes.WITCH, ground.add(0, 0.3, 0), 8, 0.5);
        }
    }

    public boolean block() {
        // Fails without the shield or while cooling down; a success starts a cooldown from the
        // tuned value and repels nearby enemies.
        if (!run.build.weapons.containsKey(Content.Weapon.SHIELD) || run.ticks < shieldReady) {
            return false;
        }
        shieldReady = run.ticks + WeaponTuning.of(run.build, Content.Weapon.SHIELD).cooldown();
        blocks++;
        repel();
        RunNetwork.weapon(run, Content.Weapon.SHIELD);
        run.sound(SoundEvents.SHIELD_BLOCK.value(), 0.5f, 1.0f);
        return true;
    }

    public boolean revive() {
        // Needs the evolved shield, health at or below zero and an unspent revival.
        if (revivalSpent || !run.build.evolved.contains(Content.Weapon.SHIELD) || run.build.health > 0) {
            return false;
        }
        revivalSpent = true;
        revivals++;
        // Health is restored to half of the maximum: a 40 maximum gives 20.
        run.build.health = run.build.maxHealth() * 0.5;
        repel();
        run.title("Totem of Undying", "Revived • half health • revival spent");
        run.sound(SoundEvents.TOTEM_USE, 0.55f, 1);
        RunNetwork.weapon(run, Content.Weapon.SHIELD);
        run.criticalParticles(ParticleTypes.TOTEM_OF_UNDYING, run.player.position().add(0, 1, 0), 24, 0.7);
        return true;
    }

    /**
     * Only enemies in range, in sight and not bosses are affected.
     */
    private void repel() {
        Vec3 center = run.player.position().add(0, 0.8, 0);
        double radius = WeaponTuning.of(run.build, Content.Weapon.SHIELD).radius();
        for (Combat.Enemy e : combat.nearby(center, radius)) {
            if (e.alive() && !e.finalBoss && !e.stageBoss
                    && e.center().distanceToSqr(center) <= radius * radius
                    && Arena.visible(center, e.center())) {
                // Elites are pushed at 0.5 instead of 1.5, and every affected enemy is slowed for
                // 25 ticks.
                e.knockback = Combat.horizontal(e.center().subtract(center)).normalize().scale(e.elite ? 0.5 : 1.5);
                e.slowedUntil = run.ticks + 25;
            }
        }
    }

    private void clearCrystals() {
        crystals.forEach(Entity::discard);
        crystals.clear();
        crystalHits.clear();
    }

    /**
     * Removes all crystals, bottles and clouds and immediately sends the empty field list to
     * clients.
     */
    public void clear() {
        clearCrystals();
        bottles.forEach(b -> b.visual.discard());
        bottles.clear();
        clouds.clear();
        RunNetwork.fields(run);
    }

    /**
     * Also makes the shield ready at once; the revival stays as it was.
     */
    public void resetClocks() {
        clear();
        shieldReady = 0;
    }
}
