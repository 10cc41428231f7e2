// Stand-in for the host: LevelChunk, written from the mod's calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
