// Stand-in for Minecraft's ThrownTrident (not the real code).
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private final ItemStack item;

    public ThrownTrident(Level level, double x, double y, double z, ItemStack item) {
        super(EntityTypes.TRIDENT, level);
        // Minecraft also reads loyalty and glint from it.
        this.item = item;
        setPos(x, y, z);
    }
}
