// Stand-in for the host: Biomes, written from the mod's calls.
package net.minecraft.world.level.biome;

public class Biomes {
}
