// Stand-in for Minecraft's EntityHitResult (not the real code).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity getEntity, Vec3 getLocation) {
    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }
}
