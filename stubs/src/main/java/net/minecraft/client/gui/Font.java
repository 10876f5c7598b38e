// Stand-in for Minecraft's Font (not the real code): fixed 6 px per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public enum DisplayMode { NORMAL }

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces and rejoins words with one, and treats a line feed as an
        // ordinary character, while Minecraft's splitter also breaks lines there.
        for (String word : text.getString().split(" ")) {
            while (word.length() > max) {
                if (!line.isEmpty()) lines.add(Component.literal(line.toString()).getVisualOrderText());
                line.setLength(0);
                lines.add(Component.literal(word.substring(0, max)).getVisualOrderText());
                word = word.substring(max);
            }
            if (!line.isEmpty() && line.length() + 1 + word.length() > max) {
                lines.add(Component.literal(line.toString()).getVisualOrderText());
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(Component.literal(line.toString()).getVisualOrderText());
        return lines;
    }
}
