// Stand-in for Minecraft's ClientboundContainerClosePacket (not the real code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<Object> {
}
