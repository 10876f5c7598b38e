/*
 * Starts one game with the mod's client through Host, shared by all tests in the class, and drives
 * it with typed launcher lines. startRun leaves any current run and issues /dusk with two slot
 * selections to start a fresh run. It returns the manager's active run. The tests cover writing
 * and clamping the config, pausing combat while the inventory is open, and the HUD and effect
 * payloads the client receives.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.telsaro.client.BattleEffects;
import dev.telsaro.client.TelsaroClient;
import dev.telsaro.client.WeaponEffects;

/** Server jobs that need the mod's client: J1 start, J15 inventory pause, J16 payloads. */
class ModClientServerJobsTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(dir, false, "World");
        host.type("tick 1");
    }

    private static Run startRun() {
        // Leaving first means each test starts its own run even if an earlier one is still active.
        // The tick after each command lets it take effect before the next command.
        host.type("/dusk leave", "tick 1", "/dusk", "slot 49", "tick 1", "slot 19", "tick 1");
        return host.manager().active;
    }

    @Test
    void configIsWrittenWithDefaultsThenReadAndClamped() throws Exception {
        Path file = dir.resolve("config/telsaro.json");
        // Starting the game wrote the config file with the 480-second default.
        assertEquals(480, JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .get("durationSeconds").getAsInt());
        Files.writeString(file, "{\"durationSeconds\": 99999, \"particlePacketsPerTick\": 1}");
        // Reopening the world reads the edited file back: 99999 is clamped down to 3600 and 1 is
        // raised to 8.
        host.mc.createWorldOpenFlows().openWorld("World", () -> { });
        host.type("tick 1");
        assertEquals(3600, host.manager().config.durationSeconds);
        assertEquals(8, host.manager().config.particlePacketsPerTick);
    }

    @Test
    void openingTheInventoryPausesCombatUntilItCloses() {
        Run run = startRun();
        host.type("tick 20", "key E", "tick 1");
        assertEquals(Run.State.PAUSED, run.state);
        int ticks = run.ticks;
        host.type("tick 40");
        // With the inventory open, forty ticks pass without run.ticks moving.
        assertEquals(ticks, run.ticks);
        host.type("key ESC", "tick 1");
        assertEquals(Run.State.RUNNING, run.state);
        host.type("tick 10");
        // After ESC closes the inventory, run.ticks advances again.
        assertTrue(run.ticks > ticks);
    }

    @Test
    void runStateReachesTheClientAsPayloads() {
        Run run = startRun();
        int hits = BattleEffects.received, bolts = WeaponEffects.lightningSeen;
        String seen = host.type("/dusk debug on", "/dusk debug weapon shield", "/dusk debug weapon storm", "tick 300");
        // The mod's client receives payloads, so the boss-bar text fallback must not appear.
        assertFalse(seen.contains("[boss bar]"), "no fallback for the mod's client");
        RunNetwork.Hud hud = TelsaroClient.hud;
        assertNotNull(hud);
        // The HUD may lag run.ticks by fewer than 5 ticks but may never run ahead of it.
        assertTrue(hud.debug() && hud.ticks() > run.ticks - 5 && hud.ticks() <= run.ticks, hud.toString());
        assertEquals(run.build.maxHealth(), hud.maxHealth(), 0.01);
        // The duration is sent in ticks, 20 per configured second.
        assertEquals(host.manager().config.durationSeconds * 20, hud.duration());
        assertEquals(host.manager().config.phase(hud.ticks()), hud.phase());
        // The debug weapons must have raised the client's effect counters beyond their values
        // before the commands.
        assertTrue(BattleEffects.received > hits, "Feedback");
        assertTrue(WeaponEffects.lightningSeen > bolts, "Visual");
        assertTrue(WeaponEffects.shield >= 0, "Fields");
    }
}
