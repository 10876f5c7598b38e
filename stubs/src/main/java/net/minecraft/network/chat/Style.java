// Stand-in for Minecraft's Style (not the real code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only color and italic.
 */
public record Style(ChatFormatting color, Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, italic);
    }
}
