// Stand-in for Minecraft's EntitySpawnReason (not the real code).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    EVENT
}
