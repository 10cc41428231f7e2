// Stand-in for the host: WorldgenRandom, written from the mod's calls.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom {
}
