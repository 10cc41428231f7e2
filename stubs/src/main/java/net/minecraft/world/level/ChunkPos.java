// Stand-in for the host: ChunkPos, written from the mod's calls.
package net.minecraft.world.level;

public class ChunkPos {
}
