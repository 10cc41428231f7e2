// Stand-in for the host: ChunkGenerator, written from the mod's calls.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
