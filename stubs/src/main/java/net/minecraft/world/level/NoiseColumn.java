// Stand-in for the host: NoiseColumn, written from the mod's calls.
package net.minecraft.world.level;

public class NoiseColumn {
}
