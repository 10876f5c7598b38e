/*
 * ModeSaves is tested against real folders in a temporary directory. valid is checked against
 * plain and bad folder names. choose is checked picking, in order, a valid remembered world that
 * still exists, then the world whose UUID-named profile changed last, then a fresh default name
 * that no folder holds. remember is checked writing the choice and throwing without touching it on
 * a bad name.
 */
package dev.telsaro.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ModeSavesTest {
    @TempDir Path dir;

    private Path world(String name) throws IOException {
        // Only a folder holding level.dat counts as a world, so this helper writes an empty one.
        Path w = Files.createDirectories(dir.resolve("saves").resolve(name));
        Files.writeString(w.resolve("level.dat"), "");
        return w;
    }

    private void played(Path world, String file, long millis) throws IOException {
        // The profile file's modified time is set directly, letting the test fix which world
        // counts as last played.
        Path p = Files.createDirectories(world.resolve("telsaro-profiles")).resolve(file);
        Files.writeString(p, "{}");
        Files.setLastModifiedTime(p, FileTime.fromMillis(millis));
    }

    @Test
    void validRejectsNamesThatAreNoPlainFolder() {
        assertTrue(ModeSaves.valid("Wither Survivors 2"));
        // A name that only starts with dots is a plain folder; "." and "..", separators, a drive
        // colon and wildcard or pipe characters are not.
        assertTrue(ModeSaves.valid("..hidden"));
        for (String bad : new String[]{null, "", "   ", ".", "..", "a/b", "a\\b", "C:x", "a*", "a|b"})
            assertFalse(ModeSaves.valid(bad), String.valueOf(bad));
    }

    @Test
    void chooseCreatesAFreshNameBesideFoldersThatAreNoWorlds() throws IOException {
        Path saves = dir.resolve("saves"), pref = dir.resolve("config/mode-world.txt");
        assertEquals(ModeSaves.DEFAULT, ModeSaves.choose(saves, pref), "no saves folder yet");
        Files.createDirectories(saves.resolve(ModeSaves.DEFAULT));
        Files.createDirectories(saves.resolve(ModeSaves.DEFAULT + " 2"));
        // DEFAULT and DEFAULT 2 are folders without level.dat, so neither is a world. choose skips
        // both names and proposes DEFAULT 3.
        assertEquals(ModeSaves.DEFAULT + " 3", ModeSaves.choose(saves, pref));
        world(ModeSaves.DEFAULT);
        assertEquals(ModeSaves.DEFAULT, ModeSaves.choose(saves, pref), "an existing mode world is reused");
    }

    @Test
    void chooseFollowsTheRememberedWorldThenTheLastPlayedOne() throws IOException {
        Path saves = dir.resolve("saves"), pref = dir.resolve("config/mode-world.txt");
        played(world("Old"), UUID.randomUUID() + ".json", 1_000_000);
        played(world("Recent"), UUID.randomUUID() + ".json", 5_000_000);
        // Noise has the newest file, but "notes.json" is not a UUID name, so it is ignored. Recent
        // at 5,000,000 ms then beats Old at 1,000,000 ms, and Plain has no profile.
        played(world("Noise"), "notes.json", 9_000_000);
        world("Plain");
        assertEquals("Recent", ModeSaves.choose(saves, pref), "the world whose profile changed last");

        ModeSaves.remember(pref, "Plain");
        assertEquals("Plain", Files.readString(pref));
        assertEquals("Plain", ModeSaves.choose(saves, pref));
        // "../Old" fails valid, so remember throws before writing and the file still reads
        // "Plain".
        assertThrows(IOException.class, () -> ModeSaves.remember(pref, "../Old"));
        assertEquals("Plain", Files.readString(pref), "an invalid name leaves the choice alone");

        Files.writeString(pref, "Gone\n");
        assertEquals("Recent", ModeSaves.choose(saves, pref), "a remembered world that was deleted");
        // A remembered path that leaves the saves folder is ignored, like a deleted world, and the
        // last-played rule applies.
        Files.writeString(pref, "../saves/Old");
        assertEquals("Recent", ModeSaves.choose(saves, pref), "no path outside the saves");
        Files.writeString(pref, "  Old \n");
        assertEquals("Old", ModeSaves.choose(saves, pref), "the remembered name is trimmed");
    }
}
