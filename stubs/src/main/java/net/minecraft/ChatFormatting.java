// Stand-in for Minecraft's ChatFormatting (not the real code): the text colours.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY
}
