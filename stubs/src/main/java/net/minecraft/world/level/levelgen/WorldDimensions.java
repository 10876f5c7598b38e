// Stand-in for Minecraft's WorldDimensions (not the real code).
package net.minecraft.world.level.levelgen;

public record WorldDimensions(String generator) {
}
