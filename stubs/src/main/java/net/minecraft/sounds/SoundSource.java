// Stand-in for Minecraft's SoundSource (not the real code).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, BLOCKS, HOSTILE, PLAYERS, AMBIENT
}
