/*
 * Tests RunConfig, the run's tunable settings and the formulas that depend on the game tick. load
 * writes defaults when the file is missing, clamps every value it reads and keeps defaults for
 * missing keys. On a corrupt file it returns defaults and leaves the file untouched. Ticks run at
 * 20 per second, so 1200 is one minute, and each minute passes through Regroup, Onslaught, Horde
 * and Gather XP in that order.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class RunConfigTest {
    @TempDir Path dir;

    @Test
    void loadWritesDefaultsClampsAndSurvivesCorruptFiles() throws Exception {
        Path file = dir.resolve("config/telsaro.json");
        RunConfig.load(file);
        assertTrue(Files.readString(file).contains("\"durationSeconds\": " + new RunConfig().durationSeconds));
        // Each value lies out of range: 5 is raised to 60, 100000 lowered to 600, -3 raised to 15
        // and NaN reset to 1. 50 is lowered to 10, 0 raised to 1 and 2.5 lowered to 1.0.
        Files.writeString(file, "{\"durationSeconds\":5,\"maxEnemies\":100000,\"eliteIntervalSeconds\":-3,"
                + "\"enemyHealthMultiplier\":NaN,\"enemyDamageMultiplier\":50,\"lootDiamondLimit\":0,\"diamondDropChance\":2.5}");
        RunConfig c = RunConfig.load(file);
        assertEquals(60, c.durationSeconds);
        assertEquals(600, c.maxEnemies);
        assertEquals(15, c.eliteIntervalSeconds);
        assertEquals(1.0, c.enemyHealthMultiplier, "not a number falls back to 1");
        assertEquals(10.0, c.enemyDamageMultiplier);
        assertEquals(1, c.lootDiamondLimit);
        assertEquals(1.0, c.diamondDropChance);
        assertEquals(new RunConfig().chestDiamonds, c.chestDiamonds, "a missing key keeps its default");
        Files.writeString(file, "{ broken");
        assertEquals(new RunConfig().maxEnemies, RunConfig.load(file).maxEnemies);
        assertEquals("{ broken", Files.readString(file), "a corrupt config is not overwritten");
    }

    @Test
    void everyMinuteRunsRegroupOnslaughtHordeAndGather() {
        RunConfig c = new RunConfig();
        for (int t = 0; t < 12 * 1200; t += 1200) {
            // 239 and 240 mark the Regroup-to-Onslaught boundary at second 12, and horde - 1 marks
            // the Horde boundary at second 42.
            int regroup = t + 11 * 20 + 19, onslaught = t + 12 * 20, horde = t + 42 * 20, gather = t + 54 * 20;
            assertEquals("Regroup", c.phase(regroup));
            assertEquals("Onslaught", c.phase(onslaught));
            assertEquals("Horde", c.phase(horde));
            assertEquals("Gather XP", c.phase(gather));
            assertTrue(c.horde(horde) && !c.horde(horde - 1) && !c.horde(gather));
            assertEquals(0, c.spawnBatch(gather), "nothing spawns while gathering XP");
            // The Horde batch is the Onslaught batch times 2.5, rounded up; for example, 4 becomes
            // 10.
            assertEquals((int) Math.ceil(c.spawnBatch(onslaught) * 2.5), c.spawnBatch(horde));
            assertEquals(2 * c.spawnInterval(onslaught), c.spawnInterval(regroup), "regroup spawns half as often");
            assertTrue(c.enemyHealth(horde, false) < c.enemyHealth(onslaught, false), "horde enemies are weaker");
            assertEquals(c.enemyHealth(horde, true), c.enemyHealth(onslaught, true), "elites ignore the horde");
            int next = onslaught + 1200;
            // From one minute to the next the spawn interval never grows and never drops below 9
            // ticks.
            assertTrue(c.spawnInterval(next) <= c.spawnInterval(onslaught) && c.spawnInterval(next) >= 9);
            // Batch, density and health never shrink as the minutes pass.
            assertTrue(c.spawnBatch(next) >= c.spawnBatch(onslaught) && c.density(next) >= c.density(onslaught));
            assertTrue(c.enemyHealth(next, false) > c.enemyHealth(onslaught, false));
        }
    }

    @Test
    void densityVeteransAndElitesFollowTheClock() {
        RunConfig c = new RunConfig();
        c.maxEnemies = 120;
        for (int m = 0; m < 12; m++) assertTrue(c.density(m * 1200) <= 120, "maxEnemies caps density");
        // Veterans appear from minute 2 on, and at minute 60 their chance is 0.38.
        assertEquals(0.0, c.veteranChance(2 * 1200 - 1));
        assertTrue(c.veteranChance(2 * 1200) > 0);
        assertEquals(0.38, c.veteranChance(60 * 1200), 1e-9);
        // The elite batch steps from 1 to 2 at tick 4800, minute 4, and to 3 at tick 7200, minute
        // 6.
        assertEquals(1, c.eliteBatch(4799));
        assertEquals(2, c.eliteBatch(4800));
        assertEquals(3, c.eliteBatch(7200));
        assertEquals(2 * c.eliteBatch(7200), c.eliteCap(7200));
        // At tick 0 the elite interval is exactly the configured seconds times 20.
        assertEquals(c.eliteIntervalSeconds * 20, c.eliteIntervalTicks(0));
        assertTrue(c.eliteIntervalTicks(7200) < c.eliteIntervalTicks(4800) && c.eliteIntervalTicks(4800) < c.eliteIntervalTicks(0));
        RunConfig plain = new RunConfig();
        c.enemyDamageMultiplier = 2;
        c.enemyHealthMultiplier = 3;
        // The multipliers scale linearly, so 2 and 3 double and triple the defaults' results.
        assertEquals(2 * plain.enemyDamage(3000, true), c.enemyDamage(3000, true), 1e-9);
        assertEquals(3 * plain.enemyHealth(3000, false), c.enemyHealth(3000, false), 1e-9);
    }
}
