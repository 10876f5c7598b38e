// Stand-in for Minecraft's FormattedCharSequence (not the real code).
package net.minecraft.util;

public interface FormattedCharSequence {
    String getString();
}
