// Stand-in for Minecraft's ExperienceOrb (not the real code).
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    protected static final EntityDataAccessor<Integer> DATA_VALUE = new EntityDataAccessor<>(0, 0);
    private final InterpolationHandler interpolation = new InterpolationHandler();

    public ExperienceOrb(Level level, Vec3 position, Vec3 velocity, int value) {
        super(EntityTypes.EXPERIENCE_ORB, level);
        setPos(position);
        setDeltaMovement(velocity);
        getEntityData().set(DATA_VALUE, value);
    }

    public int getValue() {
        return getEntityData().get(DATA_VALUE);
    }

    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public void tick() {
        super.tick();
        if (level.isClientSide()) return;
        // Collects the orb when the squared distance to a point half a block above the feet is
        // under 1.5, not by Minecraft's box overlap with a pickup delay.
        for (Player p : level.players())
            if (!isRemoved() && !p.isSpectator() && p.position().add(0, .5, 0).distanceToSqr(position()) < 1.5) playerTouch(p);
    }

    public void playerTouch(Player player) {
        player.giveExperiencePoints(getValue());
        discard();
    }
}
