/*
 * Holds the run's tunable settings and turns elapsed ticks into difficulty curves. load reads JSON
 * through Gson, writes the defaults when no file exists, and clamps every field except arenaSeed
 * whatever the source, so the curve methods can rely on these ranges. The curves step once per
 * 1200 ticks, one minute at 20 ticks per second, and repeat a 60-second cycle: seconds 0–11
 * Regroup with halved spawning, 12–41 Onslaught, 42–53 Horde with larger batches of weaker
 * enemies, and 54–59 Gather XP with no spawns.
 */
package dev.telsaro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class RunConfig {
    public int durationSeconds = 480;
    public int eliteIntervalSeconds = 60;
    public int maxEnemies = 500;
    public int particlePacketsPerTick = 48;
    public double enemyHealthMultiplier = 1.0;
    public double enemyDamageMultiplier = 1.0;
    public long arenaSeed = 764219L;
    public int ownedWeaponWeight = 2;
    public int newWeaponWeight = 1;
    public int statWeight = 1;
    public int chestDiamonds = 1;
    public int clearDiamonds = 2;
    public int upgradeDiamonds = 1;
    public int lootDiamondLimit = 3;
    public double diamondDropChance = 0.0005;

    public static RunConfig load(Path path) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        RunConfig config = new RunConfig();
        try {
            if (Files.exists(path)) {
                // Gson builds through the no-argument constructor, so keys missing from the file
                // keep their initial values, and an empty file yields null and leaves the defaults
                // in place.
                RunConfig loaded = gson.fromJson(Files.readString(path), RunConfig.class);
                if (loaded != null) {
                    config = loaded;
                }
            } else {
                Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(config));
            }
        } catch (IOException | RuntimeException exception) {
            Telsaro.LOGGER.warn("Cannot read telsaro.json; using defaults", exception);
        }
        config.durationSeconds = Math.clamp(config.durationSeconds, 60, 3600);
        config.eliteIntervalSeconds = Math.clamp(config.eliteIntervalSeconds, 15, 300);
        config.maxEnemies = Math.clamp(config.maxEnemies, 10, 600);
        config.particlePacketsPerTick = Math.clamp(config.particlePacketsPerTick, 8, 120);
        config.enemyHealthMultiplier = finiteClamp(config.enemyHealthMultiplier, 0.1, 10.0);
        config.enemyDamageMultiplier = finiteClamp(config.enemyDamageMultiplier, 0.1, 10.0);
        config.ownedWeaponWeight = Math.clamp(config.ownedWeaponWeight, 1, 10);
        config.newWeaponWeight = Math.clamp(config.newWeaponWeight, 1, 10);
        config.statWeight = Math.clamp(config.statWeight, 1, 10);
        config.chestDiamonds = Math.clamp(config.chestDiamonds, 1, 100);
        config.clearDiamonds = Math.clamp(config.clearDiamonds, 1, 1000);
        config.upgradeDiamonds = Math.clamp(config.upgradeDiamonds, 1, 100);
        config.lootDiamondLimit = Math.clamp(config.lootDiamondLimit, 1, 100);
        // A NaN or infinite chance falls back to its initial value rather than to a bound.
        config.diamondDropChance = Double.isFinite(config.diamondDropChance)
                ? Math.clamp(config.diamondDropChance, 0.0, 1.0) : 0.0005;
        return config;
    }

    private static double finiteClamp(double value, double min, double max) {
        // Non-finite values become 1.0, the neutral multiplier, instead of an extreme bound.
        return Double.isFinite(value) ? Math.clamp(value, min, max) : 1.0;
    }

    public double threat(int ticks) {
        return ticks / 1200.0;
    }

    public boolean horde(int ticks) {
        int second = ticks / 20 % 60;
        return second >= 42 && second < 54;
    }

    public String phase(int ticks) {
        int second = ticks / 20 % 60;
        return second >= 54 ? "Gather XP" : second >= 42 ? "Horde" : second < 12 ? "Regroup" : "Onslaught";
    }

    public int spawnInterval(int ticks) {
        // The interval shrinks by 3 ticks per minute with a floor of 9: minute 5 gives 15, and
        // minute 7 or later gives 9.
        int base = Math.max(9, 30 - ticks / 1200 * 3);
        return ticks / 20 % 60 < 12 ? base * 2 : base;
    }

    public int spawnBatch(int ticks) {
        if (ticks / 20 % 60 >= 54) {
            return 0;
        }
        int base = 3 + Math.min(7, ticks / 1200);
        // Horde batches are 2.5 times larger, rounded up: minute 4 gives base 7 and a horde batch
        // of 18.
        return horde(ticks) ? (int) Math.ceil(base * 2.5) : base;
    }

    public int density(int ticks) {
        // The minute picks a target count from the table, repeating the last entry from minute 7
        // on, and the result never exceeds maxEnemies.
        return Math.min(maxEnemies, new int[]{50, 85, 130, 185, 250, 330, 420, 500}[Math.min(7, ticks / 1200)]);
    }

    public double veteranChance(int ticks) {
        int m = ticks / 1200;
        // No veterans before minute 2, then 6 points more per minute from 8%, reaching the 38% cap
        // at minute 7.
        return m < 2 ? 0.0 : Math.min(0.38, 0.08 + (m - 2) * 0.06);
    }

    public int eliteBatch(int ticks) {
        return ticks >= 7200 ? 3 : ticks >= 4800 ? 2 : 1;
    }

    public int eliteCap(int ticks) {
        return eliteBatch(ticks) * 2;
    }

    public int eliteIntervalTicks(int ticks) {
        // The default 60 seconds gives 1200 ticks, dropping to 900 from tick 4800 and to 600 from
        // tick 7200.
        return (int) (eliteIntervalSeconds * 20 * (ticks >= 7200 ? 0.5 : ticks >= 4800 ? 0.75 : 1.0));
    }

    public double eliteSlamDamage(int ticks) {
        return (20 + 5 * (ticks / 1200)) * enemyDamageMultiplier;
    }

    public double enemyHealth(int ticks, boolean elite) {
        int m = ticks / 1200;
        // Growth adds a squared term after minute 3: a normal enemy at minute 5 has 14 + 25 + 2 ×
        // 4 = 47 health, or 30.55 during a horde.
        int late = Math.max(0, m - 3);
        return (elite
                ? 240 + 65 * m + 12 * late * late
                : (14 + 5 * m + 2 * late * late) * (horde(ticks) ? 0.65 : 1)) * enemyHealthMultiplier;
    }

    public double enemySpeed(int ticks, boolean elite) {
        // Speed grows 0.007 per minute to a ceiling of 0.120, reached at minute 7, and elites move
        // at 85% of it.
        return Math.min(0.120, 0.072 + ticks / 1200 * 0.007) * (elite ? 0.85 : 1.0);
    }

    public double enemyDamage(int ticks, boolean elite) {
        return (7 + ticks / 1200 * 3) * (elite ? 1.5 : 1) * enemyDamageMultiplier;
    }

}
