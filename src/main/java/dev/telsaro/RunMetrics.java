/*
 * Collects per-run combat statistics and turns them into report lines. tick runs once per active
 * tick and advances activeTicks, the clock that hit and levelUp measure intervals against. hit and
 * hurt accumulate damage dealt and taken. sample keeps a rolling window of combat-tick timings
 * that percentile reads. Public counters such as particlePackets are also updated from outside.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class RunMetrics {
    /**
     * ticks counts the active ticks the weapon spent in the build, not ticks where it hit, and is
     * the DPS denominator in report.
     */
    public static final class WeaponRecord {
        public double damage;
        public int hits;
        public int kills;
        public int ticks;
    }
    public static final class DamageRecord {
        public double damage;
        public int hits;
    }

    public final EnumMap<Content.Weapon, WeaponRecord> weapons = new EnumMap<>(Content.Weapon.class);
    public final Map<String, DamageRecord> incoming = new TreeMap<>();
    public int activeTicks;
    public int levelUps;
    public int lastLevelTick;
    public int levelGapTotal;
    public int longestLevelGap;
    public int peakEnemies;
    public int particlePackets;
    public int peakParticlePackets;
    public int burst;
    public int bestBurst;
    public int lastKillTick;
    public long candidates;
    public long combatNanos;
    /**
     * Ring buffer of the last 1200 combat-tick durations in nanoseconds; at 20 ticks per second,
     * that is one minute of samples.
     */
    private final long[] samples = new long[1200];
    private int sampleCount;
    private int sampleCursor;

    public void tick(Build build, int enemies) {
        activeTicks++;
        peakEnemies = Math.max(peakEnemies, enemies);
        // Each owned weapon gains a tick even when it deals no damage, so its DPS averages over
        // the whole time it was held.
        for (Content.Weapon w : build.weapons.keySet()) weapons.computeIfAbsent(w, key -> new WeaponRecord()).ticks++;
        // particlePackets is counted by other code between ticks. Here it is folded into the peak
        // and then reset for the next tick.
        peakParticlePackets = Math.max(peakParticlePackets, particlePackets);
        particlePackets = 0;
    }

    public void hit(Content.Weapon w, double damage, boolean killed) {
        if (w == null) return;
        WeaponRecord record = weapons.computeIfAbsent(w, key -> new WeaponRecord());
        record.damage += damage;
        record.hits++;
        if (killed) record.kills++;
        if (killed) {
            // A kill within 40 ticks of the previous one extends the streak; otherwise the streak
            // restarts at 1. Kills at ticks 100, 130 and 175 give streaks 1, 2 and 1.
            burst = activeTicks - lastKillTick <= 40 ? burst + 1 : 1;
            lastKillTick = activeTicks;
            bestBurst = Math.max(bestBurst, burst);
        }
    }

    public void hurt(String source, double amount) {
        DamageRecord record = incoming.computeIfAbsent(source, key -> new DamageRecord());
        record.damage += amount;
        record.hits++;
    }

    public void levelUp(int count) {
        if (count <= 0) return;
        // Several levels gained at once count as one gap but add their full count to levelUps, so
        // report averages per level. A 60-tick gap with count 2 adds 60 to the total and 2 to
        // levelUps.
        int gap = activeTicks - lastLevelTick;
        levelGapTotal += gap;
        longestLevelGap = Math.max(longestLevelGap, gap);
        levelUps += count;
        lastLevelTick = activeTicks;
    }

    public void sample(long nanos, long checks) {
        combatNanos += nanos;
        candidates += checks;
        // The cursor keeps growing while the modulo wraps it, so once 1200 samples are stored, the
        // oldest one is overwritten.
        samples[sampleCursor++ % samples.length] = nanos;
        sampleCount = Math.min(samples.length, sampleCount + 1);
    }

    public double percentile(double percentile) {
        if (sampleCount == 0) return 0;
        // Before the buffer fills, only the first sampleCount entries hold data. Once it is full,
        // the wrapped order does not matter because the copy is sorted.
        long[] sorted = Arrays.copyOf(samples, sampleCount);
        Arrays.sort(sorted);
        // The index is floor(n × p), capped at n − 1. With 1200 samples, p95 picks index 1140, and
        // p = 1.0 picks the largest. Nanoseconds are converted to milliseconds.
        return sorted[Math.min(sorted.length - 1, (int) (sorted.length * percentile))] / 1_000_000.0;
    }

    public List<String> report() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "Combat tick p50 %.2f / p95 %.2f ms (last %d ticks)",
                percentile(0.50), percentile(0.95), sampleCount));
        lines.add("Peak enemies " + peakEnemies + "; peak particle packets/tick " + peakParticlePackets);
        lines.add("Best clearing streak: " + bestBurst + " kills (no reward multiplier)");
        lines.add(String.format(Locale.ROOT, "Levels %d; average gap %.1fs; longest %.1fs",
                levelUps, levelUps == 0 ? 0 : levelGapTotal / 20.0 / levelUps, longestLevelGap / 20.0));
        // EnumMap lists weapons in enum order and TreeMap lists incoming sources alphabetically.
        // DPS divides by at least one tick, so a weapon with no recorded ticks does not divide by
        // zero.
        for (Map.Entry<Content.Weapon, WeaponRecord> entry : weapons.entrySet()) {
            WeaponRecord r = entry.getValue();
            lines.add(String.format(Locale.ROOT, "%s: %.0f damage, %.1f DPS, %d kills",
                    entry.getKey().title, r.damage, r.damage * 20 / Math.max(1, r.ticks), r.kills));
        }
        incoming.forEach((source, record) -> lines.add(String.format(Locale.ROOT,
                "%s: %.0f HP lost / %d hits", source, record.damage, record.hits)));
        return lines;
    }
}
