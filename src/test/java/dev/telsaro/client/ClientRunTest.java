/*
 * Without the mod's server-side setup, one client Host starts a run in the world "Arena" and
 * drives keys, screen clicks at fixed coordinates, chat commands and ticks. It reads back the open
 * screen, the HUD frame text and the saved client config. The tests run in name order (j19 to j24)
 * on one shared run, so the settings changed in j19 carry over to the later tests. hudShows polls
 * the HUD one tick at a time for effects that appear after a delay.
 */
package dev.telsaro.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.telsaro.Host;
import dev.telsaro.Run;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.CameraType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A Stargazer run started from the hero screen (G, 2, Enter), in god mode so that it lasts. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientRunTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(dir, false, "Arena");
        // Debug mode must be on before "debug god" is accepted, which keeps the player alive
        // across all tests.
        host.type("key G", "tick 5", "key 2", "key ENTER", "tick 5", "/dusk debug on", "/dusk debug god");
    }

    static Run run() {
        return host.manager().active;
    }

    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/wither-survivors-client.json")))
                .getAsJsonObject();
    }

    /** Ticks one at a time until the HUD frame shows the text. */
    static boolean hudShows(String regex, int ticks) {
        // The (?s) flag lets the pattern span the multi-line HUD frame. The helper returns true at
        // the first matching tick and false once the budget runs out.
        for (int i = 0; i < ticks; i++) if (host.type("tick 1", "hud").matches("(?s).*" + regex + ".*")) return true;
        return false;
    }

    @Test
    void j19SettingsAreSavedAndEffectsReachTheServer() throws Exception {
        // The clicks open the settings from the run details screen and change three options. The
        // saved file then holds damageNumbers 1, effects 0 and cameraDistance 7. Because the
        // server's effectDetail follows to 0, the setting is shown to reach the run.
        host.type("key G", "tick 3", "click 378 15", "click 213 74", "click 213 113", "click 213 152");
        assertEquals(1, saved().get("damageNumbers").getAsInt());
        assertEquals(0, saved().get("effects").getAsInt());
        assertEquals(7, saved().get("cameraDistance").getAsInt());
        assertEquals(0, run().effectDetail);
        host.type("click 213 219", "click 54 219", "tick 1");
    }

    @Test
    void j20UpgradeMenuBecomesTheUpgradeScreenAndKeyOneChooses() {
        int level = run().build.level;
        // 20 XP is enough to trigger a level-up. After 8 ticks the upgrade menu has become the
        // client UpgradeScreen, and key 1 picks the first card and closes it.
        host.type("/dusk debug xp 20", "tick 8");
        assertInstanceOf(UpgradeScreen.class, host.mc.gui.screen());
        host.type("key 1", "tick 1");
        assertNull(host.mc.gui.screen());
        assertEquals(Run.State.RUNNING, run().state);
        assertEquals(level + 1, run().build.level);
    }

    @Test
    void j21HudShowsTheRunInPlaceOfTheVanillaBars() {
        String hud = host.type("tick 20", "hud");
        // The regex expects the health, level, timer, kill count and one more word in that order.
        // The missing vanilla health bar placeholder shows the HUD replaced it.
        assertTrue(hud.matches("(?s).*HP \\d+/\\d+.*Lv \\d+ .*\\d\\d:\\d\\d  •  \\d+ kills  •  \\w+.*"), hud);
        assertTrue(hud.contains("DEBUG • "), hud);
        assertFalse(hud.contains("<vanilla health_bar>"), hud);
    }

    @Test
    void j22HitsShowDamageNumbersAndCorpsesBesideTheBellLabel() {
        assertTrue(hudShows("label \"Bell • optional chest\" at ", 1));
        assertTrue(hudShows("label \"\\d+\" at ", 300));
        assertTrue(hudShows("client entity minecraft:(zombie|spider|skeleton|creeper) ", 300));
    }

    @Test
    void j23WeaponsShowHeldItemsLightningBlossomAndShield() {
        host.type("/dusk debug weapon storm", "/dusk debug weapon aura", "/dusk debug weapon shield");
        // Each lookahead must match within the same HUD frame, so the bolt, both item displays and
        // the shield text have to appear together.
        assertTrue(hudShows("(?=.*client entity minecraft:lightning_bolt )(?=.*item_display Lightning Rod)"
                + "(?=.*item_display Spore Blossom)(?=.*Shield ready)", 200));
    }

    @Test
    void j24KeysZoomPauseAndInteract() throws Exception {
        assertEquals(CameraType.THIRD_PERSON_BACK, host.mc.options.getCameraType());
        // The ] key raises the saved camera distance and [ lowers it. The check only requires [ to
        // take away exactly one.
        host.type("key ]", "tick 1");
        int far = saved().get("cameraDistance").getAsInt();
        host.type("key [", "tick 1");
        assertEquals(far - 1, saved().get("cameraDistance").getAsInt());
        host.type("key G", "tick 3");
        assertInstanceOf(RunDetailsScreen.class, host.mc.gui.screen());
        // After the details screen closes, the player is moved to the terrace and walks toward the
        // bell. Pressing R then opens the bell ambush menu.
        host.type("click 54 219", "tick 1", "/dusk debug visit terrace", "walk 3 0", "tick 1", "key R", "tick 1");
        assertEquals("Wither Survivors • bell ambush", host.mc.gui.screen().getTitle().getString());
    }
}
