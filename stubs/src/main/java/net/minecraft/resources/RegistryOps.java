// Stand-in for Minecraft's RegistryOps (not the real code): a format's ops together with the registries it may look up.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> ops;

    private RegistryOps(DynamicOps<T> ops) {
        this.ops = ops;
    }

    /**
     * The lookup argument is ignored, so these ops cannot resolve registry entries.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> ops, Object lookup) {
        return new RegistryOps<>(ops);
    }

    public T createString(String value) {
        return ops.createString(value);
    }

    public T createNumeric(Number value) {
        return ops.createNumeric(value);
    }

    public T createMap(Map<String, T> map) {
        return ops.createMap(map);
    }

    public DataResult<String> getStringValue(T input) {
        return ops.getStringValue(input);
    }

    public DataResult<Number> getNumberValue(T input) {
        return ops.getNumberValue(input);
    }

    public DataResult<Map<String, T>> getMap(T input) {
        return ops.getMap(input);
    }
}
