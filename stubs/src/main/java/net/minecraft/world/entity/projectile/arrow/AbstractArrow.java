// Stand-in for Minecraft's AbstractArrow (not the real code).
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Discards the arrow once it has lived more than 1200 ticks.
 */
public abstract class AbstractArrow extends Entity {
    public Pickup pickup = Pickup.ALLOWED;
    private boolean noPhysics;

    protected AbstractArrow(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 1200) discard();
    }

    public enum Pickup {
        DISALLOWED, ALLOWED
    }
}
