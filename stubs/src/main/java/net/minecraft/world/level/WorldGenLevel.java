// Stand-in for the host: WorldGenLevel, written from the mod's calls.
package net.minecraft.world.level;

public class WorldGenLevel {
}
