// Stand-in for the host: a flat generator; world generation at large belongs to the engine.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int surface;
    private final int seaLevel;

    public ChunkGenerator(int surface, int seaLevel) {
        this.surface = surface;
        this.seaLevel = seaLevel;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /**
     * Ignores every argument, so all columns share one height, where the game's generators work it
     * out per column and heightmap type.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return surface;
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return surface - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] column = new BlockState[level.getHeight()];
        for (int i = 0; i < column.length; i++) {
            int y = level.getMinY() + i;
            column[i] = y < surface ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(level.getMinY(), column);
    }
}
