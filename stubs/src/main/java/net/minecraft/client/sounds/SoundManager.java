// Stand-in for Minecraft's SoundManager (not the real code).
package net.minecraft.client.sounds;

public class SoundManager {
    public int played;

    public void playClick() {
        played++;
    }
}
