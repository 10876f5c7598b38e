// Stand-in for Minecraft's ServerBossEvent (not the real code): shows the bar to its players through their connections.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket.Operation;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    private void broadcast(Operation op) {
        if (visible) for (ServerPlayer p : players) p.connection.send(new ClientboundBossEventPacket(op, this));
    }

    @Override
    public void setName(Component name) {
        boolean changed = !Objects.equals(name, this.name);
        super.setName(name);
        if (changed) broadcast(Operation.UPDATE);
    }

    @Override
    public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcast(Operation.UPDATE);
        }
    }

    @Override
    public void setColor(BossBarColor color) {
        if (color != this.color) {
            super.setColor(color);
            broadcast(Operation.UPDATE);
        }
    }

    @Override
    public void setOverlay(BossBarOverlay overlay) {
        if (overlay != this.overlay) {
            super.setOverlay(overlay);
            broadcast(Operation.UPDATE);
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) player.connection.send(new ClientboundBossEventPacket(Operation.ADD, this));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) player.connection.send(new ClientboundBossEventPacket(Operation.REMOVE, this));
    }

    public void removeAllPlayers() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        broadcast(Operation.REMOVE);
        this.visible = visible;
        broadcast(Operation.ADD);
    }
}
