// Stand-in for the host: how far a chunk has been generated.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
