// Stand-in for the host: read access to a level (blocks, biomes, heights).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    Holder<Biome> getBiome(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);

    int getSeaLevel();

    boolean isEmptyBlock(BlockPos pos);

    int getRawBrightness(BlockPos pos, int darkening);

    boolean hasChunk(int x, int z);

    DimensionType dimensionType();
}
