/*
 * Guards clicks in every container menu, refusing them for players held by the current run before
 * any slot logic runs.
 */
package dev.telsaro.mixin;

import dev.telsaro.Telsaro;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class RunInventoryMenuMixin {
    // Players owned by the run manager can't move items; the menu is resent to undo the client's change.
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void telsaro$keepRunItems(int slot, int button, ContainerInput input,
                                        Player player, CallbackInfo ci) {
        // Client-side players are never ServerPlayer, so the manager lookup on the player's server
        // happens only on the server.
        if (player instanceof ServerPlayer serverPlayer
            && Telsaro.manager(serverPlayer.level().getServer()).owns(serverPlayer)) {
            ((AbstractContainerMenu)(Object)this).broadcastFullState();
            // Cancelling at the head means no slot, carried-item or quick-move logic runs for this
            // click.
            ci.cancel();
        }
    }
}
