// Stand-in for Minecraft's ClientLevel (not the real code): the client's view of the server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension());
        this.server = server;
    }

    public ServerLevel server() {
        return server;
    }

    @Override
    public Entity getEntity(int id) {
        Entity e = super.getEntity(id);
        return e != null ? e : server.getEntity(id);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Asks the server level directly; Minecraft's client level reads its own received chunks.
        return server.getBlockState(pos);
    }
}
