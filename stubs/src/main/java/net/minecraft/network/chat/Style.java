// Stand-in for Minecraft's Style (not the real code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, Boolean italic) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> new Style(f, bold, italic);
        };
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic);
    }

    public Style withItalic(Boolean i) {
        return new Style(color, bold, i);
    }
}
