// Stand-in for Minecraft's ServerLevel (not the real code).
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, List<BlockState> layers) {
        super(dimension);
        this.server = server;
        floor = layers.toArray(BlockState[]::new);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public int getFloorTop() {
        return FLOOR_BOTTOM + floor.length;
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        return forced ? forcedChunks.add(ChunkPos.pack(x, z)) : forcedChunks.remove(ChunkPos.pack(x, z));
    }

    public ChunkPos getChunk(int x, int z) {
        return new ChunkPos(x, z);
    }

    /**
     * No particle packet is sent: the count of players within 32 blocks is returned.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return (int) players().stream().filter(p -> p.position().distanceToSqr(x, y, z) < 1024).count();
    }

    /**
     * Empty in this stub, unlike Minecraft, which sends the event to nearby players.
     */
    public void levelEvent(int event, BlockPos pos, int data) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }
}
