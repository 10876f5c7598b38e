/*
 * Swaps the camera's zoom distance for a client-set value while the player is in the arena.
 */
package dev.telsaro.mixin;

import dev.telsaro.client.TelsaroClient;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Camera.class)
public abstract class ArenaCameraMixin {
    /**
     * Rewrites the method's float argument on entry, so getMaxZoom works from the replaced
     * distance.
     */
    @ModifyVariable(method = "getMaxZoom", at = @At("HEAD"), argsOnly = true)
    private float telsaro$distance(float vanilla) {
        return TelsaroClient.inArena() ? TelsaroClient.cameraDistance : vanilla;
    }
}
