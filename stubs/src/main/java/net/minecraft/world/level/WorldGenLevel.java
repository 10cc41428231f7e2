// Stand-in for the host: the level as world generation sees it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public interface WorldGenLevel extends LevelReader, ScheduledTickAccess {
    long getSeed();

    ServerLevel getLevel();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    LevelChunk getChunk(BlockPos pos);

    RegistryAccess registryAccess();

    boolean addFreshEntity(Entity entity);

    RandomSource getRandom();
}
