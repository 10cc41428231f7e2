// Stand-in for the host: Level, written from the mod's calls.
package net.minecraft.world.level;

public class Level {
}
