/*
 * Stops mobs in the arena dimension from pushing nearby entities, while entities elsewhere behave
 * normally.
 */
package dev.telsaro.mixin;

import dev.telsaro.Arena;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class ArenaCrowdMixin {
    // Mobs in the arena don't push each other around.
    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void telsaro$controlledCrowd(CallbackInfo ci) {
        // The cast through Object gives the mixin a typed reference to the entity it is merged
        // into.
        LivingEntity entity = (LivingEntity)(Object)this;
        // Cancelling at the head skips the whole push step for this mob, but non-mob entities such
        // as players still run it.
        if (entity instanceof Mob && entity.level().dimension().equals(Arena.KEY)) ci.cancel();
    }
}
