// Stand-in for Minecraft's WorldOpenFlows (not the real code): writes level.dat and starts the integrated server.
package net.minecraft.client.gui.screens.worldselection;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource source;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource source) {
        this.minecraft = minecraft;
        this.source = source;
    }

    public void createFreshLevel(String name, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        JsonObject json = new JsonObject();
        json.addProperty("levelName", settings == null ? name : settings.levelName());
        json.addProperty("gameType", settings == null ? "survival" : settings.gameType().getName());
        json.addProperty("difficulty", settings == null ? "normal" : settings.difficulty().getKey());
        json.addProperty("hardcore", settings != null && settings.hardcore());
        json.addProperty("allowCommands", settings == null || settings.allowCommands());
        json.addProperty("seed", options == null ? new java.util.Random().nextLong() : options.seed());
        json.addProperty("generator", dimensions == null ? "normal" : dimensions.apply(RegistryAccess.BUILTIN).generator());
        try {
            Path dir = source.getBaseDir().resolve(name);
            Files.createDirectories(dir);
            // Writes JSON text, while Minecraft's level.dat is gzip-compressed NBT.
            Files.writeString(dir.resolve("level.dat"), json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        minecraft.joinWorld(name);
    }

    public void openWorld(String name, Runnable onCancel) {
        if (source.levelExists(name)) minecraft.joinWorld(name);
        else onCancel.run();
    }
}
