// Stand-in for Fabric API's UseBlockCallback (not the real code).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>(ls -> (player, level, hand, hit) ->
            Event.firstResult(ls, l -> l.interact(player, level, hand, hit)));

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hit);
}
