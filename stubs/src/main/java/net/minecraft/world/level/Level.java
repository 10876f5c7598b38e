// Stand-in for Minecraft's Level (not the real code).
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Looks up placed blocks in a map first, then in a floor array whose index 0 is y -64, and returns
 * air anywhere else. setBlock returns false when that state is already there. Entities are kept by
 * id in insertion order. getServer returns null unless overridden, which makes isClientSide true,
 * and addParticle does nothing.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected static final int FLOOR_BOTTOM = -64;
    protected BlockState[] floor = {};

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return getServer() == null;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        int layer = pos.getY() - FLOOR_BOTTOM;
        return layer >= 0 && layer < floor.length ? floor[layer] : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos) == state) return false;
        blocks.put(pos, state);
        return true;
    }

    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.containsKey(e.getId())) return false;
        entities.put(e.getId(), e);
        return true;
    }

    public void addEntity(Entity e) {
        addFreshEntity(e);
    }

    public void removeEntity(Entity e) {
        entities.remove(e.getId(), e);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return Collections.unmodifiableCollection(entities.values());
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tick();
        }
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
