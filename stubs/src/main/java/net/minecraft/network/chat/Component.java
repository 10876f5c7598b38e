// Stand-in for Minecraft's Component (not the real code): text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text has no siblings or translations here; the game's Component is an interface implemented by
 * MutableComponent.
 */
public class Component {
    private final String text;
    private Style style = Style.EMPTY;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    public Component withStyle(ChatFormatting color) {
        style = style.withColor(color);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public FormattedCharSequence getVisualOrderText() {
        return () -> text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && text.equals(c.text) && style.equals(c.style);
    }

    @Override
    public int hashCode() {
        return text.hashCode() * 31 + style.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
