// Stand-in for Minecraft's ItemStack (not the real code): an item, a count and its data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

/**
 * Holds an item, a count and a component map. The constructor seeds the map with the stack size
 * and, for damageable items, the max damage and a damage of zero. A stack is empty when its item
 * is air or its count is at most zero. The codec writes id and count but, of the components, only
 * the custom name and a nonzero damage. On reading, a map without an id becomes EMPTY and a
 * missing count becomes 1. matches compares the count, the item and the whole component map.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack s) {
            Map<String, T> map = new LinkedHashMap<>(), components = new LinkedHashMap<>();
            if (s.isEmpty()) return DataResult.success(ops.createMap(map));
            map.put("id", ops.createString(s.item.id()));
            map.put("count", ops.createNumeric(s.count));
            if (s.has(DataComponents.CUSTOM_NAME))
                components.put(DataComponents.CUSTOM_NAME.id(), ops.createString(s.get(DataComponents.CUSTOM_NAME).getString()));
            if (s.getDamageValue() > 0) components.put(DataComponents.DAMAGE.id(), ops.createNumeric(s.getDamageValue()));
            if (!components.isEmpty()) map.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            Map<String, T> map = ops.getMap(input).getOrThrow();
            if (!map.containsKey("id")) return DataResult.success(EMPTY);
            String id = ops.getStringValue(map.get("id")).getOrThrow();
            Item item = Items.byId(id);
            if (item == null) return DataResult.error("Unknown item: " + id);
            ItemStack s = new ItemStack(item, map.containsKey("count") ? ops.getNumberValue(map.get("count")).getOrThrow().intValue() : 1);
            Map<String, T> components = map.containsKey("components") ? ops.getMap(map.get("components")).getOrThrow() : Map.of();
            if (components.containsKey(DataComponents.CUSTOM_NAME.id()))
                s.set(DataComponents.CUSTOM_NAME, Component.literal(ops.getStringValue(components.get(DataComponents.CUSTOM_NAME.id())).getOrThrow()));
            if (components.containsKey(DataComponents.DAMAGE.id()))
                s.set(DataComponents.DAMAGE, ops.getNumberValue(components.get(DataComponents.DAMAGE.id())).getOrThrow().intValue());
            return DataResult.success(s);
        }
    };
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        components.put(DataComponents.MAX_STACK_SIZE, item.getDefaultMaxStackSize());
        if (item.getMaxDamage() > 0) {
            components.put(DataComponents.MAX_DAMAGE, item.getMaxDamage());
            components.put(DataComponents.DAMAGE, 0);
        }
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        count += n;
    }

    public void shrink(int n) {
        count -= n;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (value == null) components.remove(type);
        else components.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<T> type) {
        return set(type, null);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : item.getName();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.components.clear();
        s.components.putAll(components);
        return s;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
