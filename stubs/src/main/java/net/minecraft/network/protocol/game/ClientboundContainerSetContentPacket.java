// Stand-in for Minecraft's ClientboundContainerSetContentPacket (not the real code).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks the game's stateId and carried item.
 */
public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items) implements Packet<Object> {
    public ClientboundContainerSetContentPacket {
        items = items.stream().map(ItemStack::copy).toList();
    }
}
