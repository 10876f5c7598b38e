// Stand-in for Minecraft's ServerBossEvent (not the real code): shows the bar to its players through their connections.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket.Operation;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    private void send(ServerPlayer player, Operation op) {
        player.connection.send(new ClientboundBossEventPacket(op, this));
    }

    /**
     * Each change is sent as one generic UPDATE packet, where Minecraft sends a packet for the
     * specific property that changed.
     */
    private void update() {
        players.forEach(p -> send(p, Operation.UPDATE));
    }

    @Override
    public void setName(Component name) {
        if (name.equals(this.name)) return;
        super.setName(name);
        update();
    }

    @Override
    public void setProgress(float progress) {
        if (progress == this.progress) return;
        super.setProgress(progress);
        update();
    }

    @Override
    public void setColor(BossBarColor color) {
        if (color == this.color) return;
        super.setColor(color);
        update();
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) send(player, Operation.ADD);
    }

    public void removeAllPlayers() {
        players.forEach(p -> send(p, Operation.REMOVE));
        players.clear();
    }
}
