// Stand-in for Minecraft's SoundManager (not the real code): the host plays no sound.
package net.minecraft.client.sounds;

public class SoundManager {
}
