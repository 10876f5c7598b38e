// Stand-in for Minecraft's Difficulty (not the real code).
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL, NORMAL;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Difficulty byName(String name) {
        for (Difficulty d : values()) if (d.getKey().equals(name)) return d;
        return null;
    }
}
