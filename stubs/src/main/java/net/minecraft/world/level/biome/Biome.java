// Stand-in for the host: Biome, written from the mod's calls.
package net.minecraft.world.level.biome;

public class Biome {
}
