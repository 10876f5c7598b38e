// Stand-in for Minecraft's Item (not the real code): an item kind with its id, stack size and durability.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;

/**
 * An item kind holding its id, stack size and durability. getName title-cases the words of the id
 * after the colon.
 */
public class Item {
    private final String id;
    private final int maxStackSize, maxDamage;

    public Item(String id, int maxStackSize, int maxDamage) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    public String id() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Component getName() {
        return Component.literal(Arrays.stream(id.substring(id.indexOf(':') + 1).split("_"))
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" ")));
    }

    @Override
    public String toString() {
        return id;
    }
}
