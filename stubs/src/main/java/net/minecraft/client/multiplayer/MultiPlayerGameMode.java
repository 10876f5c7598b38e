// Stand-in for Minecraft's MultiPlayerGameMode (not the real code).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                pos, face));
        return true;
    }

    /**
     * The click is handed straight to the server-side menu through the connection, and the player
     * argument is ignored, where Minecraft sends a container click packet.
     */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        connection.clickContainer(containerId, slot, button, input);
    }
}
