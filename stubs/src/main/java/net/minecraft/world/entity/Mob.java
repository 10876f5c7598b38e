// Stand-in for Minecraft's Mob (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    /**
     * These flags are only stored, and nothing here reads them.
     */
    private boolean noAi, persistenceRequired, canPickUpLoot, baby;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}
