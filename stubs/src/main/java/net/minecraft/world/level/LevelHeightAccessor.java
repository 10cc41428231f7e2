// Stand-in for the host: LevelHeightAccessor, written from the mod's calls.
package net.minecraft.world.level;

public class LevelHeightAccessor {
}
