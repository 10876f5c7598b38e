// Stand-in for Minecraft's LightningBolt (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public long seed;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        baseTick();
        // Discarded on its third tick, with no fire or damage.
        if (tickCount > 2) discard();
    }
}
