/*
 * Changes the client-side tick of experience orbs in the arena dimension, while the server side
 * and other dimensions keep the normal tick.
 */
package dev.telsaro.mixin;

import dev.telsaro.Arena;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ExperienceOrb.class)
public abstract class ArenaExperienceOrbMixin {
    // On the client in the arena, orbs only follow the server's positions instead of simulating movement.
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void telsaro$serverControlledOrbs(CallbackInfo ci) {
        ExperienceOrb orb = (ExperienceOrb)(Object)this;
        if (orb.level().isClientSide() && orb.level().dimension().equals(Arena.KEY)) {
            // Steps interpolation toward the latest position sent by the server, which is what
            // moves the orb on screen.
            orb.getInterpolation().interpolate();
            // Still runs the common entity bookkeeping that cancelling tick would otherwise skip.
            orb.baseTick();
            // Clears velocity so no leftover motion is applied locally.
            orb.setDeltaMovement(Vec3.ZERO);
            ci.cancel();
        }
    }
}
