// Stand-in for Minecraft's Attribute (not the real code).
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue, double min, double max) {
}
