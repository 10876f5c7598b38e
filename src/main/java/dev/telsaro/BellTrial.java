/*
 * Runs a one-off timed ambush tied to a bell on the plateau. prompt opens the bell menu when the
 * player is near and the trial is available. start then resumes the paused run, shows a countdown
 * bar and spawns a first wave. tick must run every tick: it spawns further waves and, after
 * DURATION ticks, drops a chest beside the bell. status condenses the flags into a code, and clear
 * removes the bell and the bar.
 */
package dev.telsaro;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class BellTrial {
    public static final BlockPos POSITION = BlockPos.containing(Arena.surface(29, 19, 0));
    public static final int DURATION = 500;

    private final Run run;
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Bell ambush"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    public boolean used, active, completed;
    public int elapsed, spawned;

    BellTrial(Run run) { this.run = run; }
    public void place() { run.level.setBlock(POSITION, Blocks.BELL.defaultBlockState(), 3); }
    public boolean near() {
        // The player must be within 4 blocks (16 squared) of the bell centre, measured from 0.8
        // above the feet, with line of sight over the terrain.
        return Vec3.atCenterOf(POSITION).distanceToSqr(run.player.position().add(0, .8, 0)) <= 16
                && Arena.visible(run.player.position().add(0, .8, 0), Vec3.atCenterOf(POSITION));
    }
    public boolean available() {
        // The next multiple of 2400 ticks. At tick 2000 that is 2400, which leaves 400 ticks,
        // under the 560 needed, so the bell is unavailable.
        int nextBoss = (run.ticks / 2400 + 1) * 2400;
        return !used && run.finale == null && run.bosses.active == null
                && (nextBoss > 7200 || nextBoss - run.ticks > DURATION + 60)
                && run.ticks < run.manager.config.durationSeconds * 20 - DURATION - 60;
    }

    public void prompt() {
        if (run.state != Run.State.RUNNING || !near()) return;
        if (!available()) { run.player.sendSystemMessage(Component.literal(used ? "This bell has already been rung." : "The bell is quiet. Wait for the boss to pass; allow 30 seconds before the Wither.")); return; }
        run.openMenu(); Menus.bell(run);
    }

    public void start() {
        // Distance and availability are checked again because they may have changed while the run
        // was paused.
        if (run.state != Run.State.PAUSED || !near() || !available()) return;
        active = true; used = true; elapsed = 0; run.resume(); bar.addPlayer(run.player);
        run.title("BELL AMBUSH", "Survive 25 seconds • earn a chest"); run.sound(SoundEvents.BELL_BLOCK, .7f, .8f);
        burst();
    }

    private void burst() {
        // Adds two enemies per full 1200 ticks, capped at 12 extra, so tick 3000 gives 10. One
        // slot under maxEnemies is kept free.
        int count = 6 + Math.min(12, run.ticks / 1200 * 2), cap = run.manager.config.maxEnemies - 1;
        for (int i = 0; i < count && run.combat.enemies.size() < cap; i++) {
            Vec3 p = run.combat.spawnPoint(null); if (p == null) continue;
            // Only the first spawn of the opening burst and of the burst at elapsed 300 can be
            // elite, and only while live elites are below the cap.
            boolean elite = i == 0 && (elapsed == 0 || elapsed == 300)
                    && run.combat.enemies.stream().filter(e -> e.elite && e.alive()).count() < run.manager.config.eliteCap(run.ticks);
            Combat.Enemy e = run.combat.spawnKind(elite, i % 3 == 2 ? Combat.Kind.SPIDER : Combat.Kind.ZOMBIE, p);
            if (e != null) spawned++;
        }
    }

    public void tick() {
        if (!active) return;
        elapsed++; bar.setName(Component.literal("Bell ambush • " + (int) Math.ceil((DURATION - elapsed) / 20.0) + "s • chest reward"));
        bar.setProgress(Math.clamp(1 - elapsed / (float) DURATION, 0, 1));
        // Bursts come at elapsed 100, 200, 300 and 400, so with the one from start there are five.
        if (elapsed < DURATION && elapsed % 100 == 0) burst();
        if (elapsed >= DURATION) {
            active = false; completed = true; bar.removeAllPlayers();
            run.dropChest(Vec3.atCenterOf(POSITION).add(-2, 0, 0));
            run.title("AMBUSH SURVIVED", "Your chest awaits at the bell");
            run.sound(SoundEvents.PLAYER_LEVELUP, .5f, .8f);
        }
    }

    /**
     * Survived waves or a spent bell give 4, active gives 2, completed gives 3, and an unused,
     * available bell gives 1; otherwise the result is 0. completed is tested before used, so a
     * finished trial reports 3.
     */
    public int status() { return run.wavesSurvived ? 4 : active ? 2 : completed ? 3 : used ? 4 : available() ? 1 : 0; }
    public void clear() { active = false; bar.removeAllPlayers(); run.level.setBlock(POSITION, Blocks.AIR.defaultBlockState(), 3); }
}
