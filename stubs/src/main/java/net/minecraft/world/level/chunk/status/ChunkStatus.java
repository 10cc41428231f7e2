// Stand-in for the host: ChunkStatus, written from the mod's calls.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
