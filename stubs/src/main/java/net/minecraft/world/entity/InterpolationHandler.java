// Stand-in for Minecraft's InterpolationHandler (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public final class InterpolationHandler {
    private final Entity entity;
    private Vec3 target;
    private int steps;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    public void interpolateTo(Vec3 position, int steps) {
        target = position;
        this.steps = Math.max(1, steps);
    }

    public void interpolate() {
        if (steps <= 0) return;
        entity.setPos(entity.position().lerp(target, 1.0 / steps--));
    }
}
