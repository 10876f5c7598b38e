// Stand-in for Minecraft's DyeColor (not the real code).
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    BLACK, GRAY, LIME;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
