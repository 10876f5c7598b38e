// Stand-in for Minecraft's SynchedEntityData (not the real code).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public final class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        // Undefined ids yield the accessor default; Minecraft throws.
        return (T) values.getOrDefault(key.id(), key.defaultValue());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        values.put(key.id(), value);
    }
}
