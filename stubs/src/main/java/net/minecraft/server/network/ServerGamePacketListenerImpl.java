// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real code).
package net.minecraft.server.network;

import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends outgoing packets to a consumer rather than a network connection, and of incoming packets
 * acts only on player actions, by attacking the block.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final Set<Identifier> clientChannels;
    private final Consumer<Object> client;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Object> client, Set<Identifier> clientChannels) {
        this.player = player;
        this.client = client;
        this.clientChannels = clientChannels;
    }

    public void send(Packet<?> packet) {
        if (!disconnected) client.accept(packet);
    }

    public void handle(Packet<?> packet) {
        if (packet instanceof ServerboundPlayerActionPacket p) player.attackBlock(p.pos(), p.direction());
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        if (disconnected) return;
        MinecraftServer server = player.level().getServer();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        disconnected = true;
        server.getPlayerList().remove(player);
    }
}
