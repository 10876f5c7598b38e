// Stand-in for Minecraft's ChestMenu (not the real code): rows*9 container slots, then 27 inventory and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(container, i));
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
    }

    public int getRowCount() {
        return rows;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = getSlot(index).getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        boolean fromChest = index < rows * 9;
        for (int i = fromChest ? rows * 9 : 0; i < (fromChest ? slots.size() : rows * 9); i++) {
            if (getSlot(i).hasItem()) continue;
            getSlot(i).set(stack);
            getSlot(index).set(ItemStack.EMPTY);
            return stack.copy();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
