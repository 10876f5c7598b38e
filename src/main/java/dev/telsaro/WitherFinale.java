/*
 * Runs the final wither fight. The constructor spawns a scripted, AI-less wither ahead of the
 * player and registers it with combat. tick(), called once per game tick, moves it and fires
 * attacks on timers keyed to age, and close() removes the bar, the wither and any skulls. Its
 * health lives in the Combat.Enemy pool rather than the entity, and the bar reads that pool. All
 * player damage goes through damagePlayer so landed hits are counted.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class WitherFinale {
    /**
     * Used both as the entity's max health and as the enemy's health pool.
     */
    public static final double HEALTH = 50_000.0;
    /**
     * Applies to each skull hit and to the soul burst.
     */
    public static final double SKULL_DAMAGE = 240.0;
    public static final double CONTACT_DAMAGE = 400.0;

    public final WitherBoss wither;
    public final Combat.Enemy enemy;
    public int age;
    public int hitsLanded;

    private final Run run;
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("The Last Toll"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    private final List<Skull> skulls = new ArrayList<>();
    /**
     * Age before which contact damage can't repeat; it is set 20 ticks ahead after each contact
     * hit.
     */
    private int nextContact;
    /**
     * Ground point of the pending soul burst, or null when none is pending; burstAt is the age at
     * which it detonates.
     */
    private Vec3 burstPoint;
    private int burstAt;

    public WitherFinale(Run run) {
        this.run = run;
        // The empty viewer hooks keep the wither's own boss bar off players, so only the bar field
        // is shown. shouldBeSaved returning false keeps the entity out of saved chunk data.
        wither = new WitherBoss(EntityTypes.WITHER, run.level) {
            @Override
            public void startSeenByPlayer(ServerPlayer player) {
            }

            @Override
            public void stopSeenByPlayer(ServerPlayer player) {
            }

            @Override
            public boolean shouldBeSaved() {
                return false;
            }
        };
        // The entity is frozen and invulnerable because this class moves it and its health is
        // tracked in the Combat.Enemy below.
        wither.setNoAi(true);
        wither.setNoGravity(true);
        wither.setInvulnerable(true);
        wither.setInvulnerableTicks(0);
        wither.setSilent(true);
        wither.addTag(Arena.ENTITY_TAG);
        wither.setCustomName(Component.literal("The Last Toll"));
        wither.getAttribute(Attributes.MAX_HEALTH).setBaseValue(HEALTH);
        wither.setHealth((float) HEALTH);

        // Looking straight up or down leaves a near-zero horizontal vector, so +Z is used instead.
        // The spot is clamped to ±43 and lifted 0.7 above the higher of terrain and player height.
        Vec3 facing = Combat.horizontal(run.player.getLookAngle()).normalize();
        if (facing.lengthSqr() < 0.1) facing = new Vec3(0, 0, 1);
        Vec3 start = run.player.position().add(facing.scale(14));
        double x = Math.clamp(start.x, -43, 43), z = Math.clamp(start.z, -43, 43);
        wither.setPos(x, Math.max(ArenaTerrain.height(x, z), run.player.getY()) + 0.7, z);
        run.level.addFreshEntity(wither);
        enemy = new Combat.Enemy(wither, true, 0.22, CONTACT_DAMAGE, HEALTH);
        enemy.finalBoss = true;
        run.combat.enemies.add(enemy);
        bar.addPlayer(run.player);
        updateBar();
        run.title("WAVES SURVIVED", "The Wither arrives • +" + run.manager.config.clearDiamonds + " diamonds"
                + (run.debugUsed ? " (test)" : ""));
        run.sound(SoundEvents.WITHER_AMBIENT, 0.4f, 0.6f);
    }

    public void tick() {
        age++;
        if (!enemy.alive()) return; // close() owns cleanup after death.
        Vec3 toward = Combat.horizontal(run.player.position().subtract(wither.position()));
        double distance = toward.length();
        // For the first 40 ticks the wither hovers in place. After that it closes in at 0.22
        // blocks per tick (15% slower while slowed) and stops advancing within 2 blocks.
        if (age > 40) {
            double speed = 0.22 * (run.ticks < enemy.slowedUntil ? 0.85 : 1.0);
            Vec3 next = distance > 2.0 ? wither.position().add(toward.normalize().scale(speed)) : wither.position();
            double flightY = Math.max(
                    ArenaTerrain.height(next.x, next.z) + 0.7, run.player.getY() + 0.7);
            // Vertical change is limited to −0.18 to +0.22 per tick. If that still leaves it below
            // terrain at the next spot, only the height changes this tick, so it climbs before
            // moving over the rise.
            double nextY = wither.getY() + Math.clamp(flightY - wither.getY(), -0.18, 0.22);
            if (nextY < ArenaTerrain.height(next.x, next.z) + 0.65)
                wither.setPos(wither.getX(), nextY, wither.getZ());
            else wither.setPos(next.x, nextY, next.z);
        }
        wither.setDeltaMovement(Vec3.ZERO);
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));
        wither.setYRot(yaw);
        wither.setYHeadRot(yaw);
        wither.yBodyRot = yaw;

        if (age % 6 == 0) run.particles(ParticleTypes.SMOKE, wither.position().add(0, 1, 0), 4, 0.5);
        // Flames telegraph each volley during the 10 ticks before it, e.g. ticks 55–64 before the
        // volley at 65, then 91–100 before 101.
        if (age >= 55 && (age - 55) % 36 < 10 && age % 2 == 0)
            run.criticalParticles(ParticleTypes.SOUL_FIRE_FLAME, enemy.center(), 5, 0.4);
        if (age >= 65 && (age - 65) % 36 == 0) volley();
        // From age 240, every 160 ticks marks the player's ground spot and detonates it 32 ticks
        // later, damaging within 3.5 blocks (12.25 is 3.5 squared). A 12-point ring of radius 3.5
        // marks the spot meanwhile.
        if (age >= 240 && (age - 240) % 160 == 0) {
            burstPoint = Arena.ground(run.player.position());
            burstAt = age + 32;
        }
        if (burstPoint != null) {
            if (age % 4 == 0) for (int i = 0; i < 12; i++) {
                run.criticalParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        Arena.ground(burstPoint.add(Math.cos(i * Math.PI / 6.0) * 3.5, 0,
                                Math.sin(i * Math.PI / 6.0) * 3.5)).add(0, 0.15, 0), 1, 0);
            }
            if (age >= burstAt) {
                if (run.player.position().distanceToSqr(burstPoint) < 12.25)
                    damagePlayer("Wither soul burst", SKULL_DAMAGE);
                run.particles(ParticleTypes.EXPLOSION, burstPoint.add(0, 0.5, 0), 1, 0);
                burstPoint = null;
            }
        }
        // Contact needs the player within 2.3 blocks and lands at most once per 20 ticks.
        if (age > 40 && run.player.position().distanceToSqr(wither.position()) < 2.3 * 2.3 && age >= nextContact) {
            nextContact = age + 20;
            damagePlayer("Wither contact", CONTACT_DAMAGE);
        }
        tickSkulls();
        if (age % 5 == 0) updateBar();
    }

    private void volley() {
        Vec3 origin = enemy.center();
        Vec3 aim = run.player.position().add(0, 0.8, 0).subtract(origin).normalize();
        // Below half health each volley fires 5 skulls instead of 3. They are spread 0.23 radians
        // apart by rotating the aim around the vertical axis, and each flies 0.6 blocks per tick.
        int wings = enemy.health < HEALTH * 0.5 ? 2 : 1;
        for (int i = -wings; i <= wings; i++) {
            double angle = i * 0.23;
            Vec3 velocity = new Vec3(
                    aim.x * Math.cos(angle) - aim.z * Math.sin(angle), aim.y,
                    aim.x * Math.sin(angle) + aim.z * Math.cos(angle)).normalize().scale(0.6);
            Display.ItemDisplay visual = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, run.level);
            visual.getSlot(0).set(new ItemStack(Items.WITHER_SKELETON_SKULL));
            visual.setPos(origin);
            visual.setNoGravity(true);
            visual.addTag(Arena.ENTITY_TAG);
            run.level.addFreshEntity(visual);
            skulls.add(new Skull(visual, velocity));
        }
        run.sound(SoundEvents.WITHER_SHOOT, 0.18f, 0.8f);
    }

    private void tickSkulls() {
        Iterator<Skull> iterator = skulls.iterator();
        Vec3 target = run.player.position().add(0, 0.8, 0);
        while (iterator.hasNext()) {
            Skull skull = iterator.next();
            skull.age++;
            Vec3 previous = skull.visual.position();
            Vec3 intended = previous.add(skull.velocity);
            Vec3 next = Arena.clip(previous, intended);
            // A clipped step that falls short of the intended point is treated as a terrain hit.
            boolean terrainHit = next.distanceToSqr(intended) > 1.0e-5;
            skull.visual.setPos(next);
            if (skull.age % 3 == 0) run.particles(ParticleTypes.SMOKE, next, 2, 0.08);
            // Tests the whole segment travelled this tick, so a 0.6-block step can't skip past the
            // player. A skull that hits is removed right after, so it deals damage once.
            boolean hit = Combat.segmentDistanceSquared(target, previous, next) < 0.65 * 0.65;
            if (hit) damagePlayer("Wither skull", SKULL_DAMAGE);
            // Skulls also expire after 90 ticks, beyond ±51 horizontally or below y 59.
            if (hit || terrainHit || skull.age > 90 || Math.abs(next.x) > 51 || Math.abs(next.z) > 51
                    || next.y < 59) {
                skull.visual.discard();
                iterator.remove();
            }
        }
    }

    private void damagePlayer(String source, double amount) {
        if (run.damagePlayer(source, amount, wither.position())) {
            hitsLanded++;
            run.particles(ParticleTypes.SOUL, run.player.position().add(0, 0.8, 0), 10, 0.4);
        }
    }

    public void updateBar() {
        // Phase II shows below half health. Health is rounded up and floored at 0, e.g. 24999.2
        // shows as 25000 / 50000 with II.
        bar.setName(Component.literal("The Last Toll" + (enemy.health < HEALTH * 0.5 ? " II" : " I") + "  "
                + (int) Math.ceil(Math.max(0, enemy.health)) + " / " + (int) HEALTH
                + (burstPoint == null ? "" : " • Soul burst")));
        bar.setProgress((float) Math.clamp(enemy.health / HEALTH, 0, 1));
    }

    public void close() {
        // Must be called to take the bar off the player and to remove the wither and every
        // in-flight skull display from the level.
        bar.removeAllPlayers();
        wither.discard();
        skulls.forEach(s -> s.visual.discard());
        skulls.clear();
    }

    /**
     * A fired skull's display entity, its fixed per-tick velocity and the ticks since launch.
     */
    private static final class Skull {
        final Display.ItemDisplay visual;
        final Vec3 velocity;
        int age;

        Skull(Display.ItemDisplay visual, Vec3 velocity) {
            this.visual = visual;
            this.velocity = velocity;
        }
    }
}
