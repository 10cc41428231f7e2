// Stand-in for the host: the client's view of a level; in one process it reads the server level it mirrors.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerLevel mirror;

    public ClientLevel(ServerLevel mirror) {
        super(mirror.dimension(), true);
        this.mirror = mirror;
    }

    /**
     * Gives the mirrored server's chunk cache, where the host client level keeps its own cache
     * filled from received chunks.
     */
    public ServerChunkCache getChunkSource() {
        return mirror.getChunkSource();
    }

    public Iterable<Entity> entitiesForRendering() {
        return mirror.getAllEntities();
    }

    @Override
    public long getGameTime() {
        return mirror.getGameTime();
    }

    @Override
    public long getDayTime() {
        return mirror.getDayTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return mirror.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return mirror.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return mirror.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return mirror.getHeight(type, x, z);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return mirror.isLoaded(pos);
    }

    @Override
    public Entity getEntity(int id) {
        return mirror.getEntity(id);
    }
}
