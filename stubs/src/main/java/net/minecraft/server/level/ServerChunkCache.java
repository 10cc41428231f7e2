// Stand-in for the host: a server level's chunks (all present) and its generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import org.jspecify.annotations.Nullable;

/**
 * This stub ignores the status and load arguments and always asks the level. In the game, load
 * false gives null for a chunk that is not loaded yet.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.randomState = new RandomState(level.getSeed());
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    public @Nullable LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return level.getChunk(x, z);
    }
}
