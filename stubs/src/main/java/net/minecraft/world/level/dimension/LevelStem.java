// Stand-in for the host: LevelStem, written from the mod's calls.
package net.minecraft.world.level.dimension;

public class LevelStem {
}
