/*
 * The client starts from the title screen with a config file already written. The tests check that
 * the settings screen shows the saved values and that the mode button creates the mode world and
 * ends on the hero menu. The tests run in name order, so j17's screens are closed before j18
 * clicks the title screen again.
 */
package dev.telsaro.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.telsaro.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client from the title screen, with a client config already on disk. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientStartTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The file is written before Host starts so the client loads it on launch.
        Files.writeString(dir.resolve("config/wither-survivors-client.json"),
                "{\"damageNumbers\":1,\"effects\":0,\"cameraDistance\":9}");
        host = new Host(dir, false, null);
    }

    @Test
    void j17StartLoadsTheClientConfig() {
        String settings = host.type("click 300 17", "click 372 22", "screen");
        // The saved values 1, 0 and 9 must appear as "Compact", "Minimal" and "9" on the settings
        // screen.
        assertTrue(settings.contains("\"Damage numbers: Compact\""), settings);
        assertTrue(settings.contains("\"Effects: Minimal\""), settings);
        assertTrue(settings.contains("\"Camera distance: 9\""), settings);
        host.type("key ESC", "key ESC");
    }

    @Test
    void j18TitleButtonPlaysTheModeWorldAndOpensTheHeroMenu() {
        String mode = host.type("click 300 17", "screen");
        assertTrue(mode.contains("World: Wither Survivors"), mode);
        // The play button creates saves/Wither Survivors with a level.dat and enters the world
        // with no screen open. The hero menu appears within 12 ticks.
        host.type("click 201 152");
        assertTrue(Files.isRegularFile(dir.resolve("saves/Wither Survivors/level.dat")));
        assertNull(host.mc.gui.screen());
        host.type("tick 12");
        assertInstanceOf(HeroScreen.class, host.mc.gui.screen());
    }
}
