// Stand-in for Fabric API's KeyMappingHelper (not the real code).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MOD_KEYS = new ArrayList<>();

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MOD_KEYS.stream().anyMatch(k -> k.getName().equals(mapping.getName())))
            throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
        MOD_KEYS.add(mapping);
        return mapping;
    }
}
