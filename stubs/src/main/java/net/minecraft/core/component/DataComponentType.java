// Stand-in for Minecraft's DataComponentType (not the real code): the key of one typed item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
    @Override
    public String toString() {
        return id;
    }
}
