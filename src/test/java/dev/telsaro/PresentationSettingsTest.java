/*
 * Checks that PresentationSettings clamps every value when loading and saving its JSON file. A
 * missing file yields defaults without being created, and unreadable content makes load throw
 * IOException instead of falling back.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class PresentationSettingsTest {
    @TempDir Path dir;

    @Test
    void loadAndSaveKeepEverySettingInRange() throws IOException {
        Path file = dir.resolve("config/wither-survivors-client.json");
        assertEquals(new PresentationSettings().cameraDistance, PresentationSettings.load(file).cameraDistance);
        assertFalse(Files.exists(file), "loading does not create the file");

        Files.createDirectories(file.getParent());
        // 7 is clamped down to 2, -2 up to 0 and 40 down to 10.
        Files.writeString(file, "{\"damageNumbers\":7,\"effects\":-2,\"cameraDistance\":40}");
        PresentationSettings high = PresentationSettings.load(file);
        assertEquals(2, high.damageNumbers);
        assertEquals(0, high.effects);
        assertEquals(10, high.cameraDistance);

        PresentationSettings low = new PresentationSettings();
        low.cameraDistance = 1;
        low.damageNumbers = 1;
        // save clamps the object itself before writing, so the cameraDistance of 1 becomes 3 in
        // memory and in the file.
        low.save(file);
        assertEquals(3, low.cameraDistance, "saving validates first");
        PresentationSettings back = PresentationSettings.load(file);
        assertEquals(3, back.cameraDistance);
        assertEquals(1, back.damageNumbers);

        // Empty text, JSON null, broken JSON and a wrong value type each make load throw.
        for (String bad : new String[]{"", "null", "{ nope", "{\"effects\":\"many\"}"}) {
            Files.writeString(file, bad);
            assertThrows(IOException.class, () -> PresentationSettings.load(file), bad);
        }
    }
}
