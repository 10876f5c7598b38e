// Stand-in for Minecraft's LevelStorageSource (not the real code): the saves folder.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getBaseDir() {
        return baseDir;
    }

    /**
     * Needs a level.dat file here; Minecraft's version only checks that the folder exists.
     */
    public boolean levelExists(String name) {
        return Files.isRegularFile(baseDir.resolve(name).resolve("level.dat"));
    }
}
