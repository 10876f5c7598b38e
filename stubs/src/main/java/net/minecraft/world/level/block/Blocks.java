// Stand-in for Minecraft's Blocks (not the real code).
package net.minecraft.world.level.block;

/**
 * Declares the block constants, and constructing each one registers it with Block in the order
 * listed.
 */
public final class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block AZURE_BLUET = new Block("azure_bluet");
    public static final Block BELL = new Block("bell");
    public static final Block CHEST = new Block("chest");
    public static final Block COARSE_DIRT = new Block("coarse_dirt");
    public static final Block CRACKED_STONE_BRICKS = new Block("cracked_stone_bricks");
    public static final Block DECORATED_POT = new Block("decorated_pot");
    public static final Block DIRT = new Block("dirt");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block GRAVEL = new Block("gravel");
    public static final Block MOSSY_COBBLESTONE = new Block("mossy_cobblestone");
    public static final Block MOSSY_STONE_BRICKS = new Block("mossy_stone_bricks");
    public static final Block OAK_LEAVES = new Block("oak_leaves");
    public static final Block OAK_LOG = new Block("oak_log");
    public static final Block SHORT_GRASS = new Block("short_grass");
    public static final Block SLIME_BLOCK = new Block("slime_block");
    public static final Block SOUL_LANTERN = new Block("soul_lantern");
    public static final Block STONE_BRICKS = new Block("stone_bricks");
}
