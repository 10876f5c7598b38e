// Stand-in for Minecraft's AbstractContainerMenu (not the real code): slots, the carried item, and sync to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps an ordered slot list and a carried stack. broadcastChanges sends copies of the slot items
 * to the synchronizer only when they differ from the last list sent, while broadcastFullState
 * always sends. clicked ignores button and input, unlike Minecraft. It merges the carried stack
 * into a matching slot up to that slot's stack limit, and otherwise swaps the two.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private List<ItemStack> lastSent = List.of();
    private Consumer<List<ItemStack>> synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setSynchronizer(Consumer<List<ItemStack>> synchronizer) {
        this.synchronizer = synchronizer;
    }

    private List<ItemStack> getItems() {
        return slots.stream().map(s -> s.getItem().copy()).toList();
    }

    public void broadcastChanges() {
        List<ItemStack> now = getItems();
        boolean same = now.size() == lastSent.size();
        for (int i = 0; same && i < now.size(); i++) same = ItemStack.matches(now.get(i), lastSent.get(i));
        if (!same) send(now);
    }

    public void broadcastFullState() {
        send(getItems());
    }

    private void send(List<ItemStack> items) {
        lastSent = items;
        if (synchronizer != null) synchronizer.accept(items);
    }

    public void clicked(int slot, int button, ContainerInput input, Player player) {
        if (slot < 0 || slot >= slots.size()) return;
        Slot s = slots.get(slot);
        ItemStack here = s.getItem();
        if (!carried.isEmpty() && !here.isEmpty() && ItemStack.isSameItemSameComponents(carried, here)) {
            int n = Math.min(carried.getCount(), here.getMaxStackSize() - here.getCount());
            here.grow(n);
            carried.shrink(n);
            s.set(here);
        } else {
            s.set(carried);
            carried = here;
        }
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public boolean stillValid(Player player) {
        return true;
    }

    public void removed(Player player) {
        carried = ItemStack.EMPTY;
    }
}
