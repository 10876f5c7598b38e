// Stand-in for Minecraft's KeyEvent (not the real code).
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) {
}
