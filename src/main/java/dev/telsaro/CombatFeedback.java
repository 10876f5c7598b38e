/*
 * Collects the damage numbers sent to one run's player: hit merges hits on the same mob into one
 * pending entry keyed by entity id, and flush sends every pending entry in one Feedback packet,
 * then empties the buffer.
 */
package dev.telsaro;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.phys.Vec3;

/**
 * Merges damage events per enemy and sends them to the player in batched
 * packets of at most CAP entries.
 */
public final class CombatFeedback {
    public static final int CAP = 48;
    private final Run run;
    private final LinkedHashMap<Integer, RunNetwork.Hit> pending = new LinkedHashMap<>();
    public int peakBatch;
    public int packets;
    public int events;

    CombatFeedback(Run run) { this.run = run; }

    public void hit(Combat.Enemy e, double damage, boolean boosted) {
        // Skips invalid damage and mobs more than 40 blocks away (1,600 is 40 squared).
        if (!Double.isFinite(damage) || damage <= 0 || e.mob.position().distanceToSqr(run.player.position()) > 1_600) return;
        int id = e.mob.getId();
        RunNetwork.Hit old = pending.get(id);
        boolean priority = e.elite || e.stageBoss || e.finalBoss;
        // When full, new hits on ordinary enemies are dropped, while elite and boss hits evict the
        // oldest entry.
        if (old == null && pending.size() >= CAP) {
            if (!priority) return;
            pending.remove(pending.keySet().iterator().next());
        }
        // Bit 1 marks a kill, 2 a priority enemy, 4 a boosted hit; merged entries sum damage and
        // OR flags.
        int flags = (e.health <= 0 ? 1 : 0) | (priority ? 2 : 0) | (boosted ? 4 : 0);
        Vec3 p = e.mob.position().add(0, e.mob.getBbHeight() + 0.2, 0);
        pending.put(id, new RunNetwork.Hit(id, p.x, p.y, p.z, (float) (damage + (old == null ? 0 : old.damage())), flags | (old == null ? 0 : old.flags())));
    }

    public void flush(boolean deaths) {
        // Parsed as (!deaths && odd tick) || empty: without deaths, sends only on even ticks.
        if (!deaths && run.ticks % 2 != 0 || pending.isEmpty()) return;
        if (ServerPlayNetworking.canSend(run.player, RunNetwork.Feedback.TYPE)) {
            var entries = List.copyOf(pending.values());
            ServerPlayNetworking.send(run.player, new RunNetwork.Feedback(entries));
            peakBatch = Math.max(peakBatch, entries.size());
            packets++; events += entries.size();
        }
        // Cleared even when the packet could not be sent, so hits do not pile up.
        pending.clear();
    }

    public void clear() { pending.clear(); }
}
