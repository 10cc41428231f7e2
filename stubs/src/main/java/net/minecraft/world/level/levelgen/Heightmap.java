// Stand-in for the host: Heightmap, written from the mod's calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
