// Stand-in for Minecraft's Direction (not the real code).
package net.minecraft.core;

public enum Direction {
    UP
}
