// Stand-in for Minecraft's Registries (not the real code).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/**
 * Just two registry keys; the game defines many more.
 */
public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Registry<WorldPreset>> WORLD_PRESET = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/world_preset"));
}
