// Stand-in for the host: RandomSource, written from the mod's calls.
package net.minecraft.util;

public class RandomSource {
}
