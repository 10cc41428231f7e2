// Stand-in for the host: LevelReader, written from the mod's calls.
package net.minecraft.world.level;

public class LevelReader {
}
