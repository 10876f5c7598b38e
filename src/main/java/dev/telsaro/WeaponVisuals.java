/*
 * Picks the item shown for each weapon, swapping to a different item once it is evolved, and
 * builds the item stack a projectile display carries.
 */
package dev.telsaro;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WeaponVisuals {
    private WeaponVisuals() {
    }

    /** Item representing a weapon, with a different item once the weapon is evolved. */
    public static Item icon(Content.Weapon weapon, boolean evolved) {
        // AURA uses the same item in both branches, so evolution doesn't change its icon.
        return evolved ? switch (weapon) {
            case WHIP -> Items.IRON_CHAIN;
            case WAND -> Items.END_ROD;
            case BOW -> Items.CROSSBOW;
            case AXE -> Items.NETHERITE_AXE;
            case AURA -> Items.SPORE_BLOSSOM;
            case STORM -> Items.TRIDENT;
            case CRYSTAL -> Items.AMETHYST_CLUSTER;
            case POTION -> Items.DRAGON_BREATH;
            case SHIELD -> Items.TOTEM_OF_UNDYING;
        } : switch (weapon) {
            case WHIP -> Items.LEAD;
            case WAND -> Items.SOUL_TORCH;
            case BOW -> Items.BOW;
            case AXE -> Items.IRON_AXE;
            case AURA -> Items.SPORE_BLOSSOM;
            case STORM -> Items.LIGHTNING_ROD.weathering().unaffected();
            case CRYSTAL -> Items.AMETHYST_SHARD;
            case POTION -> Items.LINGERING_POTION;
            case SHIELD -> Items.SHIELD;
        };
    }

    /**
     * BOW always fires arrows, evolved or not. Every other weapon reuses its icon item, and
     * evolved projectiles get the enchantment glint forced on.
     */
    public static ItemStack projectile(Content.Weapon weapon, boolean evolved) {
        ItemStack stack = new ItemStack(weapon == Content.Weapon.BOW ? Items.ARROW : icon(weapon, evolved));
        if (evolved) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }
}
