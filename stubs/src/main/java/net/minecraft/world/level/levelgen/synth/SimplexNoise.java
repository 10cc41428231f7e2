// Stand-in for the host: SimplexNoise, written from the mod's calls.
package net.minecraft.world.level.levelgen.synth;

public class SimplexNoise {
}
