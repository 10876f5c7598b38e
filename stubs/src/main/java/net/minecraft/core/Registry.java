// Stand-in for Minecraft's Registry (not the real code).
package net.minecraft.core;

public interface Registry<T> {
}
