// Stand-in for Minecraft's LocalPlayer (not the real code): follows the server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
        follow();
    }

    public ServerPlayer server() {
        return server;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /**
     * Copies pose and inventory directly from the server player; the game's client player learns
     * these through packets.
     */
    public void follow() {
        setOldPosAndRot();
        setPos(server.position());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        var inv = getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, server.getInventory().getItem(i).copy());
        inv.setSelectedSlot(server.getInventory().getSelectedSlot());
    }

    @Override
    public boolean isSpectator() {
        return server.isSpectator();
    }
}
