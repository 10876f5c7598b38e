// Stand-in for Minecraft's Block (not the real code).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Each block has a single state, indexed in registration order for getId. byName strips the
 * minecraft: prefix and creates and registers a block for any name it does not know.
 */
public class Block {
    private static final List<BlockState> STATES = new ArrayList<>();
    private static final Map<String, Block> BY_NAME = new HashMap<>();
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        this.name = name;
        defaultState = new BlockState(this);
        STATES.add(defaultState);
        BY_NAME.put(name, this);
    }

    public static Block byName(String id) {
        String name = id.startsWith("minecraft:") ? id.substring(10) : id;
        return Blocks.AIR != null && BY_NAME.containsKey(name) ? BY_NAME.get(name) : new Block(name);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public static int getId(BlockState state) {
        return STATES.indexOf(state);
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
