// Stand-in for Minecraft's RenderType (not the real code).
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
