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

public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Set<Identifier> clientChannels;
    private final Consumer<Object> client;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Consumer<Object> client, Set<Identifier> clientChannels) {
        this.server = server;
        this.player = player;
        this.client = client;
        this.clientChannels = clientChannels;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (!disconnected) client.accept(packet);
    }

    public void handle(Packet<?> packet) {
        if (packet instanceof ServerboundPlayerActionPacket p && p.action() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK)
            player.attackBlock(p.pos(), p.direction());
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        if (disconnected) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        disconnected = true;
        server.getPlayerList().remove(player);
    }
}
