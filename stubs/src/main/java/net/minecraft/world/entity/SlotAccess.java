// Stand-in for Minecraft's SlotAccess (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    boolean set(ItemStack stack);
}
