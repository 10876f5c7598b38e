// Stand-in for Minecraft's ClientboundBossEventPacket (not the real code).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/**
 * The game sends operation objects, not this flat field set.
 */
public record ClientboundBossEventPacket(Operation operation, UUID id, Component name, float progress,
                                         BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) implements Packet<Object> {
    public enum Operation { ADD, UPDATE, REMOVE }

    public ClientboundBossEventPacket(Operation operation, BossEvent e) {
        this(operation, e.getId(), e.getName(), e.getProgress(), e.getColor(), e.getOverlay());
    }
}
