// Stand-in for Minecraft's Items (not the real code): the items the mod uses, registered by id.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers each item under a minecraft-prefixed id, so byId finds it with or without the prefix.
 * Plain items stack to 64 and have no durability, while tools stack to 1 with the given
 * durability. Dyed builds one item per DyeColor named color_suffix, for example gray_dye, and
 * Copper wraps a single item as its unaffected stage.
 */
public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    public static final Item AIR = item("air"), AMETHYST_CLUSTER = item("amethyst_cluster"),
            AMETHYST_SHARD = item("amethyst_shard"), ANVIL = item("anvil"), APPLE = item("apple"), ARROW = item("arrow"),
            BARRIER = item("barrier"), BELL = item("bell"), BOOK = item("book"), BOW = tool("bow", 384),
            CHAINMAIL_CHESTPLATE = tool("chainmail_chestplate", 240), CHEST = item("chest"), CLOCK = item("clock"),
            COMPARATOR = item("comparator"), COOKED_BEEF = item("cooked_beef"), CROSSBOW = tool("crossbow", 465),
            DIAMOND = item("diamond"), DRAGON_BREATH = item("dragon_breath"), END_ROD = item("end_rod"),
            EXPERIENCE_BOTTLE = item("experience_bottle"), FIREWORK_STAR = item("firework_star"),
            GLISTERING_MELON_SLICE = item("glistering_melon_slice"), GOLDEN_APPLE = item("golden_apple"),
            HOPPER = item("hopper"), IRON_AXE = tool("iron_axe", 250), IRON_CHAIN = item("iron_chain"),
            IRON_CHESTPLATE = tool("iron_chestplate", 240), IRON_HELMET = tool("iron_helmet", 165),
            IRON_NUGGET = item("iron_nugget"), IRON_SWORD = tool("iron_sword", 250), ITEM_FRAME = item("item_frame"),
            LEAD = item("lead"), LEATHER_BOOTS = tool("leather_boots", 65), LINGERING_POTION = tool("lingering_potion", 0),
            NETHERITE_AXE = tool("netherite_axe", 2031), NETHER_STAR = item("nether_star"), OAK_DOOR = item("oak_door"),
            PAPER = item("paper"), REDSTONE = item("redstone"), SHIELD = tool("shield", 336), SOUL_TORCH = item("soul_torch"),
            SPORE_BLOSSOM = item("spore_blossom"), SPYGLASS = tool("spyglass", 0), SUGAR = item("sugar"),
            SUNFLOWER = item("sunflower"), TOTEM_OF_UNDYING = tool("totem_of_undying", 0), TRIDENT = tool("trident", 250),
            WITHER_ROSE = item("wither_rose"), WITHER_SKELETON_SKULL = item("wither_skeleton_skull");
    public static final Dyed STAINED_GLASS_PANE = new Dyed("stained_glass_pane"), DYE = new Dyed("dye");
    public static final Copper LIGHTNING_ROD = new Copper("lightning_rod");

    private Items() {
    }

    private static Item register(Item item) {
        BY_ID.put(item.id(), item);
        return item;
    }

    private static Item item(String name) {
        return register(new Item("minecraft:" + name, 64, 0));
    }

    private static Item tool(String name, int durability) {
        return register(new Item("minecraft:" + name, 1, durability));
    }

    public static Item byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    public record Dyed(Map<DyeColor, Item> items) {
        Dyed(String suffix) {
            this(new EnumMap<>(DyeColor.class));
            for (DyeColor c : DyeColor.values()) items.put(c, item(c.getName() + "_" + suffix));
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }

        public Item gray() {
            return pick(DyeColor.GRAY);
        }

        public Item lime() {
            return pick(DyeColor.LIME);
        }
    }

    public record Copper(Stages weathering) {
        Copper(String name) {
            this(new Stages(item(name)));
        }
    }

    public record Stages(Item unaffected) {
    }
}
