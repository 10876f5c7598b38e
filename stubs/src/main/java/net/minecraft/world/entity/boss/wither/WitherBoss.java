// Stand-in for Minecraft's WitherBoss (not the real code).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        // Sets max health to 300 in the constructor rather than through default attributes.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(300);
        setHealth(300);
    }

    public void setInvulnerableTicks(int ticks) {
        invulnerableTicks = ticks;
    }

    @Override
    public void tick() {
        if (invulnerableTicks > 0) invulnerableTicks--;
        super.tick();
    }
}
