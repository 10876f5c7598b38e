// Stand-in for Minecraft's ServerboundPlayerActionPacket (not the real code).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) implements Packet<Object> {
    public enum Action { START_DESTROY_BLOCK }
}
