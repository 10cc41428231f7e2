// Stand-in for the host: the game's source of random numbers, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * A class wrapping java.util.Random, where the game's RandomSource is an interface.
 */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource create() { return new RandomSource(new Random().nextLong()); }

    public static RandomSource create(long seed) { return new RandomSource(seed); }

    public void setSeed(long seed) { random.setSeed(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public long nextLong() { return random.nextLong(); }

    public boolean nextBoolean() { return random.nextBoolean(); }

    public float nextFloat() { return random.nextFloat(); }

    public double nextDouble() { return random.nextDouble(); }
}
