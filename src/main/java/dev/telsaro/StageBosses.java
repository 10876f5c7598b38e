/*
 * Runs the three stage bosses: a zombie, a spider and a skeleton, each spawned once its 2,400-tick
 * mark passes. tick drives one boss at a time through a repeating attack cycle. The cycle counter
 * runs from a negative arrival delay, through a telegraph (0–29), an attack (30–49) and an impact
 * at 50, to an exposed window from 60 until the period resets it. Crossing half health switches to
 * a faster phase. The boss bar text comes from the same counter, and defeated or clear end the
 * fight.
 */
package dev.telsaro;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class StageBosses {
    private static final String[] NAMES = { "Zombie Captain", "Giant Spider", "Skeleton Captain" };
    private static final double[] HEALTH = { 800, 1400, 2200 };
    private final Run run;
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Boss"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    public Combat.Enemy active;
    private int stage;
    public int defeated, attacks;
    private int nextStage;
    public int age;
    private int cycle;
    private int attackNumber;
    private boolean enraged;
    private Vec3 origin;
    private Vec3 target;

    StageBosses(Run run) {
        this.run = run;
    }

    public void seek(int ticks) {
        clear();
        // Bosses due before the given tick count are skipped. Seeking to 5,000 gives 2, so only
        // the skeleton remains, due at 7,200 ticks.
        nextStage = Math.min(3, ticks / 2_400);
    }

    public boolean start(int index) {
        // Refuses while a boss is already up, a finale runs or the enemy cap is reached; tick then
        // retries on every later tick.
        if (active != null || run.finale != null || run.combat.enemies.size() >= run.manager.config.maxEnemies)
            return false;
        Vec3 p = run.combat.spawnPoint(null);
        if (p == null)
            return false;
        // An out-of-range index is clamped, so 5 becomes the skeleton.
        stage = Math.clamp(index, 0, 2);
        active = run.combat.spawnKind(true,
                stage == 0 ? Combat.Kind.ZOMBIE : stage == 1 ? Combat.Kind.SPIDER : Combat.Kind.SKELETON, p);
        if (active == null)
            return false;
        active.stageBoss = true;
        active.maxHealth = active.health = HEALTH[stage];
        active.mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(HEALTH[stage]);
        active.mob.setHealth((float) HEALTH[stage]);
        if (active.mob.getAttribute(Attributes.SCALE) != null)
            active.mob.getAttribute(Attributes.SCALE).setBaseValue(stage == 1 ? 1.9 : 1.7);
        active.mob.setCustomName(Component.literal(NAMES[stage]));
        active.mob.setCustomNameVisible(true);
        age = 0;
        // Starts 40 ticks before the first attack cycle, which the bar shows as "Arriving".
        cycle = -40;
        attackNumber = 0;
        enraged = false;
        target = p;
        origin = p;
        bar.setColor(BossEvent.BossBarColor.RED);
        bar.addPlayer(run.player);
        updateBar();
        run.title(NAMES[stage], "BOSS • dodge the tell, attack during recovery");
        run.sound(SoundEvents.BELL_BLOCK, 0.5F, 0.6F);
        return true;
    }

    public boolean exposed() {
        // True from cycle 60 until the period resets the counter, the window the bar labels as
        // exposed.
        return active != null && cycle >= 60;
    }

    public int phase() {
        return enraged ? 2 : 1;
    }

    private void ring(Vec3 center, double radius) {
        for (int i = 0; i < 12; i++)
            run.criticalParticles(ParticleTypes.FLAME,
                    Arena.ground(
                            center.add(Math.cos(i * Math.PI / 6) * radius, 0, Math.sin(i * Math.PI / 6) * radius))
                            .add(0, 0.12, 0),
                    1, 0.0);
    }

    public void tick() {
        if (active == null) {
            // Boss n is due at (n+1)×2,400 ticks: 2,400, 4,800 and 7,200. nextStage only advances
            // when start succeeds.
            if (nextStage < 3 && run.ticks >= (nextStage + 1) * 2_400 && start(nextStage))
                nextStage++;
            return;
        }
        if (!active.alive()) {
            clear();
            return;
        }
        age++;
        cycle++;
        // Fires once per boss: the 20-tick negative cycle cancels the current attack, and the
        // period drops from 125 to 95 ticks.
        if (!enraged && active.health <= active.maxHealth * 0.5) {
            enraged = true;
            cycle = -20;
            run.title(NAMES[stage] + " • Phase II", "Faster attacks • watch the ground");
            bar.setColor(BossEvent.BossBarColor.PURPLE);
        }
        int period = enraged ? 95 : 125;
        // Wrapping to 0 here makes the cycle == 0 block below pick a new target in the same tick.
        if (cycle >= period) {
            cycle = 0;
            attackNumber++;
        }
        Vec3 toward = Combat.horizontal(run.player.position().subtract(active.mob.position()));
        float yaw = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));
        active.mob.setYRot(yaw);
        active.mob.setYHeadRot(yaw);
        active.mob.yBodyRot = yaw;
        // Motion is zeroed every tick, so the boss moves only through the explicit moves and
        // setPos calls below.
        active.mob.setDeltaMovement(Vec3.ZERO);
        if (cycle == 0) {
            origin = Arena.ground(active.mob.position());
            Vec3 desired = run.player.position();
            // Targets farther than 18 blocks are pulled back along the same direction to 18, then
            // clamped into the ±44 square.
            if (Combat.horizontal(desired.subtract(origin)).lengthSqr() > 18 * 18)
                desired = origin.add(Combat.horizontal(desired.subtract(origin)).normalize().scale(18));
            target = Arena.surface(Math.clamp(desired.x, -44, 44), Math.clamp(desired.z, -44, 44), 0);
        }
        // The tell redraws every fourth tick of the first 30 ticks, at cycles 0, 4 … 28.
        if (cycle >= 0 && cycle < 30 && cycle % 4 == 0) {
            if (stage == 0) {
                for (int i = 0; i < 10; i++)
                    run.criticalParticles(ParticleTypes.FLAME,
                            Arena.ground(origin.lerp(target, i / 9.0)).add(0, 0.12, 0), 1, 0.0);
                ring(target, 2.8);
            } else if (stage == 1)
                ring(target, enraged ? 3.8 : 3.2);
            else {
                run.criticalParticles(ParticleTypes.CRIT, active.center(), 5, 0.4);
                ring(origin, 2.0);
            }
        }
        if (stage == 0 && cycle >= 30 && cycle < 50) {
            Vec3 before = active.mob.position();
            // (cycle − 29)/20 runs from 0.05 at cycle 30 to 1.0 at cycle 49, so the charge reaches
            // the target on its last tick.
            Vec3 next = origin.lerp(target, (cycle - 29) / 20.0);
            run.combat.move(active, next.subtract(before));
            // Hits if the player's chest point lies within 1.5 blocks (√2.25) of the path covered
            // this tick.
            if (Combat.segmentDistanceSquared(run.player.position().add(0, 0.8, 0), before.add(0, 0.8, 0),
                    active.mob.position().add(0, 0.8, 0)) < 2.25)
                run.damagePlayer("Zombie Captain charge", 30, before);
        }
        if (stage == 1 && cycle >= 30 && cycle < 50) {
            double f = (cycle - 29) / 20.0;
            // The hop height is sin(f·π)·3, peaking at 3 blocks when f is 0.5 (cycle 39); y never
            // goes below the terrain.
            Vec3 jump = origin.lerp(target, f).add(0, Math.sin(f * Math.PI) * 3.0, 0);
            active.mob.setPos(jump.x, Math.max(jump.y, ArenaTerrain.height(jump.x, jump.z)), jump.z);
        }
        // Landing for the first two bosses. The zombie's blast is centred on where its charge
        // actually ended, not on the planned target.
        if (cycle == 50) {
            attacks++;
            if (stage <= 1) {
                if (stage == 0)
                    target = Arena.ground(active.mob.position());
                active.mob.setPos(target);
                double r = stage == 0 ? 2.8 : enraged ? 3.8 : 3.2;
                if (Arena.groundHit(run.player.position(), target, r))
                    run.damagePlayer(stage == 0 ? "Zombie Captain slam" : "Giant Spider landing",
                            stage == 0 ? 34 : 38, target);
                ring(target, r);
                run.particles(ParticleTypes.EXPLOSION, target.add(0, 0.3, 0), 1, 0.0);
                // attackNumber rises every period, so spiders join on every second landing.
                if (stage == 1 && attackNumber % 2 == 0)
                    run.combat.spawnSpiders(enraged ? 4 : 2);
            }
        }
        if (stage == 2 && (cycle == 30 || cycle == 50)) {
            // The first volley aims where the player stood when the cycle began, the second at the
            // current position.
            Vec3 aim = (cycle == 30 ? target : run.player.position()).add(0, 0.8, 0).subtract(active.center())
                    .normalize();
            run.hostileShots.fan(active.center(), aim, enraged ? 7 : 5, 0.20, 0.46, 30, "Skeleton Captain volley",
                    true);
            attacks++;
            run.sound(SoundEvents.ARROW_SHOOT, 0.3F, 0.7F);
        }
        // From cycle 80 the boss walks only if the player is more than 10 blocks away horizontally
        // (skeleton) or 4 (others), more than 1.2 blocks away vertically, or out of sight; a
        // slowed boss moves at 75% speed.
        if (cycle >= 80 && (toward.lengthSqr() > (stage == 2 ? 100 : 16)
                || Math.abs(active.mob.getY() - run.player.getY()) > 1.2
                || !Arena.visible(active.center(), run.player.position().add(0, 0.8, 0))))
            run.combat.move(active,
                    run.combat.route(active).scale(0.095 * (run.ticks < active.slowedUntil ? 0.75 : 1.0)));
        if (age % 5 == 0)
            updateBar();
    }

    private void updateBar() {
        if (active == null)
            return;
        // The tell matches the cycle windows above. Health is rounded up and never shown below 0.
        String tell = cycle < 0 ? "Arriving" : cycle < 30 ? "Preparing" : cycle < 60 ? "Attack" : "Exposed +35% damage";
        bar.setName(Component.literal(NAMES[stage] + (enraged ? " II" : " I") + " • "
                + (int) Math.ceil(Math.max(0, active.health)) + "/" + (int) active.maxHealth + " • " + tell));
        bar.setProgress((float) Math.clamp(active.health / active.maxHealth, 0.0, 1.0));
    }

    public void defeated(Combat.Enemy enemy) {
        // Kills of other enemies are ignored. stage is kept, so the title still names the boss
        // just beaten.
        if (enemy != active)
            return;
        Vec3 p = enemy.mob.position();
        defeated++;
        bar.removeAllPlayers();
        active = null;
        run.hostileShots.clear();
        run.dropXp(p, 100);
        run.dropChest(p);
        run.title("BOSS DEFEATED", NAMES[stage] + " • collect your chest");
        run.sound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.5F, 1.0F);
    }

    public void clear() {
        if (active != null) {
            // Health is zeroed before the mob is discarded, so the enemy no longer counts as
            // alive.
            active.health = 0;
            active.mob.discard();
            active = null;
        }
        bar.removeAllPlayers();
        bar.setColor(BossEvent.BossBarColor.RED);
    }
}
