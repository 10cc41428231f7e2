// Stand-in for the host: LevelChunkSection, written from the mod's calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
