// Stand-in for Minecraft's RegistryAccess (not the real code).
package net.minecraft.core;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class RegistryAccess implements HolderLookup.Provider {
    /**
     * Only the world preset registry, with just the flat and normal presets, is filled here,
     * unlike Minecraft's full set of builtin registries.
     */
    public static final RegistryAccess BUILTIN = new RegistryAccess(Map.of(
            Identifier.withDefaultNamespace("worldgen/world_preset"),
            Map.of(WorldPresets.FLAT, new WorldPreset("flat"), WorldPresets.NORMAL, new WorldPreset("normal"))));
    private final Map<Identifier, Map<? extends ResourceKey<?>, ?>> registries;

    public RegistryAccess(Map<Identifier, Map<? extends ResourceKey<?>, ?>> registries) {
        this.registries = registries;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
        Map<? extends ResourceKey<?>, ?> entries = registries.get(registry.identifier());
        if (entries == null) throw new IllegalStateException("Missing registry " + registry);
        return key -> {
            Object value = entries.get(key);
            if (value == null) throw new NoSuchElementException("Missing " + key);
            return new Holder.Reference<>(key, (T) value);
        };
    }
}
