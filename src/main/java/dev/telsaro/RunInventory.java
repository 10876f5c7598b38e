/*
 * Rebuilds the player's 36 main inventory slots as a display of the current run's build: weapons
 * on the hotbar, stat upgrades on the first storage row, and rewards, healing and permanent
 * bonuses on the last row. initialize resets the inventory and held slot at run start and then
 * calls refresh. Each refresh wipes and redraws every slot, so nothing written here survives to
 * the next call. counted turns each level or rank into a visible stack size.
 */
package dev.telsaro;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RunInventory {
    private RunInventory() {}

    public static void initialize(Run run) {
        run.player.getInventory().clearContent();
        // Selecting slot 0 on the server does not move the client's hotbar cursor, so the
        // held-slot packet is sent to keep both sides on the first slot.
        run.player.getInventory().setSelectedSlot(0);
        run.player.connection.send(new ClientboundSetHeldSlotPacket(0));
        refresh(run);
    }

    // Hotbar 0-8: weapons. First row 9-17: enchantment slots. Last row 27-35:
    // healing and bonuses.
    public static void refresh(Run run) {
        Inventory inventory = run.player.getInventory();
        // Every slot is cleared first so that items from an earlier, larger build do not linger
        // after the redraw.
        for (int slot = 0; slot < 36; slot++) inventory.setItem(slot, ItemStack.EMPTY);

        int weaponIndex = 0;
        // Weapons fill slots upward from 0 in the map's iteration order; RunNetwork.weapon derives
        // its slot index from the same order.
        for (Content.Weapon weapon : run.build.weapons.keySet()) {
            boolean evolved = run.build.evolved.contains(weapon);
            int level = run.build.weapons.get(weapon);
            ItemStack item = Menus.item(WeaponVisuals.icon(weapon, evolved), run.weaponName(weapon),
                    "Taken: " + level + " (including the starting weapon)",
                    evolved ? weapon.evolvedDescription : weapon.description,
                    evolved ? "Evolved weapon" : "Evolution: level 5 + " + weapon.partner().title + " + elite chest",
                    weapon == Content.Weapon.AURA
                            ? String.format(Locale.ROOT, "Radius: %.1f blocks; follows the ground", WeaponTuning.of(run.build, weapon).radius())
                            : "Attacks automatically, even when not held.");
            if (evolved) item.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            inventory.setItem(weaponIndex++, counted(item, level));
        }

        int statSlot = 9;
        for (Content.Stat stat : run.build.stats.keySet()) {
            int level = run.build.rank(stat);
            inventory.setItem(statSlot++, counted(Menus.item(Menus.icon(Build.Upgrade.stat(stat)),
                    stat.title + " " + Build.roman(level), stat.description, "Taken: " + level,
                    run.build.active(stat) ? "Active during this run" : "Inactive — needs a compatible weapon"), level));
        }
        // Placeholders start right after the enchantment count. For example, with two enchantments
        // and five slots, they go into slots 11, 12 and 13.
        for (int empty = run.build.enchantmentCount(); empty < Build.ENCHANTMENT_SLOTS; empty++) {
            inventory.setItem(9 + empty, Menus.item(Items.STAINED_GLASS_PANE.gray(), "Empty enchantment slot",
                    "Choose a new enchantment during a level up.", "Five enchantment slots per run."));
        }

        // The healing stack appears only once at least one pickup was taken, and its size shows
        // the pickup count.
        if (run.build.healingPickups > 0) inventory.setItem(27, counted(Menus.item(Items.GOLDEN_APPLE,
                "Healing ×" + run.build.healingPickups, "Taken: " + run.build.healingPickups,
                "Each pickup already restored 30 HP."), run.build.healingPickups));
        // Once debug tools were used in this run, the second line shows test diamonds instead of
        // the saved wallet.
        inventory.setItem(28, Menus.item(Items.DIAMOND, "Diamonds earned: " + run.diamondsEarned,
                run.debugUsed ? "Test diamonds: " + run.testDiamonds : "Saved wallet: " + run.wallet,
                "Loot budget remaining: " + run.lootRemaining(),
                "Survive waves: +" + run.manager.config.clearDiamonds,
                "Spend or refund upgrades before your next run."));
        inventory.setItem(30, Menus.item(Items.ANVIL, "Permanent bonuses", Menus.permanentLines(run.build).toArray(String[]::new)));
        for (int empty = run.build.weapons.size(); empty < Build.WEAPON_SLOTS; empty++) {
            inventory.setItem(empty, Menus.item(Items.STAINED_GLASS_PANE.gray(), "Empty weapon slot",
                    "Choose a new weapon during a level up.", "Three weapon slots per run."));
        }
        // The guide normally takes hotbar slot 8 and is written after the weapon placeholders, so
        // it replaces anything placed there. Only with more than 8 weapons, when slot 8 holds a
        // weapon, does it move to slot 35.
        inventory.setItem(run.build.weapons.size() > 8 ? 35 : 8, Menus.item(Items.PAPER, "Run inventory",
                "Hotbar: three weapons. First row: five enchantments.", "Last row: rewards and permanent bonuses.",
                "Stack counts show how many times each was taken.", "Hover to see the exact count, rank and effects.",
                "Run items stay in their slots and cannot be dropped.", "G — pause, stats and upgrades",
                "E — inspect equipment and pause combat", "Your original inventory returns after the run."));
        // Marking the inventory changed and broadcasting the player's menu pushes the redrawn
        // slots to the client.
        inventory.setChanged();
        run.player.inventoryMenu.broadcastChanges();
    }

    /**
     * Mutates and returns the given stack. Vanilla rejects a stack that is both damageable and
     * stackable, so the durability components are removed before the maximum stack size is raised
     * to 99. The count is clamped to 1..99: a level of 0 still shows one item, and 150 shows 99.
     */
    private static ItemStack counted(ItemStack stack, int count) {
        stack.remove(DataComponents.MAX_DAMAGE);
        stack.remove(DataComponents.DAMAGE);
        stack.set(DataComponents.MAX_STACK_SIZE, 99);
        stack.setCount(Math.clamp(count, 1, 99));
        return stack;
    }
}
