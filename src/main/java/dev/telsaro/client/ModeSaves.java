/*
 * Picks and remembers which world folder under a saves directory the mode should open. choose
 * tries the name stored in a preference file, then the world whose profile files were written most
 * recently, then a new default name that does not clash with a non-world folder. remember writes a
 * chosen name back to the preference file through a temporary file and a move. valid is the name
 * check used on both the read and the write path.
 */
package dev.telsaro.client;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public final class ModeSaves {
    public static final String DEFAULT = "Wither Survivors";

    private ModeSaves() {}

    public static boolean valid(String name) {
        // Rejects blank names, "." and "..", and names holding a slash, backslash, colon or the
        // other listed characters, so a stored name always resolves to a direct child of saves.
        return name != null && !name.isBlank() && !name.equals(".") && !name.equals("..")
                && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static String choose(Path saves, Path preference) throws IOException {
        if (Files.isRegularFile(preference)) {
            String saved = Files.readString(preference).trim();
            // The stored name wins only if that folder still holds a level.dat; a stale or invalid
            // name falls through to the scan below.
            if (valid(saved) && Files.isRegularFile(saves.resolve(saved).resolve("level.dat"))) return saved;
        }
        if (Files.isDirectory(saves)) {
            try (Stream<Path> worlds = Files.list(saves)) {
                Optional<Path> previous = worlds
                        .filter(Files::isDirectory)
                        .filter(p -> Files.isRegularFile(p.resolve("level.dat")))
                        .filter(p -> profileTime(p) > 0)
                        .max(Comparator.comparingLong(ModeSaves::profileTime));
                if (previous.isPresent()) return previous.get().getFileName().toString();
            }
        }

        String name = DEFAULT;
        int i = 2;
        // Skips folders that exist but are not worlds; e.g. a plain "Wither Survivors" folder and
        // no "Wither Survivors 2" gives "Wither Survivors 2". A folder that already has level.dat
        // ends the loop and is reused.
        while (Files.exists(saves.resolve(name))
                && !Files.isRegularFile(saves.resolve(name).resolve("level.dat"))) {
            name = DEFAULT + " " + i++;
        }
        return name;
    }

    /**
     * Newest modification time in milliseconds among profile files; 0 when the folder is missing,
     * empty or unreadable, and an unreadable file time counts as 0.
     */
    private static long profileTime(Path world) {
        Path profiles = world.resolve("telsaro-profiles");
        if (!Files.isDirectory(profiles)) return 0;
        try (Stream<Path> files = Files.list(profiles)) {
            // Accepts 36 characters of hex digits and hyphens before ".json", the length of a
            // hyphenated UUID.
            return files.filter(p -> p.getFileName().toString().matches("[0-9a-fA-F-]{36}\\.json"))
                    .mapToLong(p -> {
                        try { return Files.getLastModifiedTime(p).toMillis(); }
                        catch (IOException e) { return 0L; }
                    })
                    .max()
                    .orElse(0);
        } catch (IOException e) {
            return 0;
        }
    }

    public static void remember(Path preference, String name) throws IOException {
        if (!valid(name)) throw new IOException("Invalid world folder");
        Files.createDirectories(preference.getParent());
        // Writing a sibling ".tmp" first and then moving it keeps the old preference whole if the
        // write fails part way; the plain replace below is used where the file system cannot move
        // atomically.
        Path temp = preference.resolveSibling(preference.getFileName() + ".tmp");
        Files.writeString(temp, name);
        try {
            Files.move(temp, preference, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, preference, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
