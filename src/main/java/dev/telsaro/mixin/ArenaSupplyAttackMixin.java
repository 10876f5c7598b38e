/*
 * Sends left-clicks on decorated pots in the arena straight to the server as a start-destroy
 * action, bypassing the client's own block-breaking path.
 */
package dev.telsaro.mixin;

import dev.telsaro.Arena;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.block.Blocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class ArenaSupplyAttackMixin {
    @Shadow private Minecraft minecraft;

    // Hitting a decorated pot in the arena only tells the server, skipping the local block breaking.
    @Inject(method = "startDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void telsaro$hitSupply(BlockPos pos, Direction face, CallbackInfoReturnable<Boolean> ci) {
        // A missing level or player, a spectator, another dimension or a non-pot block returns
        // early and lets the normal startDestroyBlock run.
        if (minecraft.level == null
            || minecraft.player == null
            || minecraft.player.isSpectator()
            || !minecraft.level.dimension().equals(Arena.KEY)
            || !minecraft.level.getBlockState(pos).is(Blocks.DECORATED_POT)) return;
        // The server receives the hit as a start-destroy action with the clicked face and decides
        // its outcome.
        minecraft.getConnection().send(new ServerboundPlayerActionPacket(
            ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face));
        // Returning true reports the click as handled and ends the method here, so no local
        // breaking progress begins.
        ci.setReturnValue(true);
    }
}
