// Stand-in for the host: a dimension entry of the world (type and generator).
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(DimensionType type, ChunkGenerator generator) {
}
