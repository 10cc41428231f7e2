// Stand-in for the host: the seeded random that world generation draws from.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends RandomSource {
    public WorldgenRandom(long seed) {
        super(seed);
    }
}
