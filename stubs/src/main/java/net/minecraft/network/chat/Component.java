// Stand-in for Minecraft's Component (not the real code): literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class Component {
    public static UnaryOperator<String> language = key -> key;
    private final String text, key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        StringBuilder b = new StringBuilder();
        if (key == null) b.append(text);
        else {
            Object[] a = args.clone();
            for (int i = 0; i < a.length; i++) if (a[i] instanceof Component c) a[i] = c.getString();
            String pattern = language.apply(key);
            b.append(a.length == 0 ? pattern : String.format(pattern, a));
        }
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    public Component withStyle(ChatFormatting f) {
        style = style.applyFormat(f);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public Component append(Component c) {
        siblings.add(c);
        return this;
    }

    public Component append(String s) {
        return append(literal(s));
    }

    public Component copy() {
        Component c = new Component(text, key, args);
        c.style = style;
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }

    public FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
