package com.belvatix.lib.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * Stateless seeded randomness: the same inputs always give the same result,
 * and there's no shared stream for different threads to disturb.
 * <p>
 * A world seed plus whatever makes a particular roll unique, and everything
 * below is reproducible from that.
 */
public final class Seeds {

    private Seeds() {}

    /** Mix a world seed with identifying parts into a fresh seed. */
    public static long mix(long worldSeed, Object... parts) {
        // scramble(0) is 0, so the seed is first XORed with a constant; otherwise seed 0 would
        // start the mix at 0.
        long h = worldSeed ^ 0x9E3779B97F4A7C15L;
        h = scramble(h);
        for (Object part : parts) {
            // The running hash is rescrambled after each part, so order counts: (a, b) and (b, a)
            // give different seeds in general.
            h ^= scramble(value(part));
            h = scramble(h);
        }
        return h;
    }

    /** A random source for one roll. */
    public static RandomSource random(long worldSeed, Object... parts) {
        return RandomSource.create(mix(worldSeed, parts));
    }

    /** One stable index in {@code [0, bound)} — for picking a member of a fixed set per position. */
    public static int pick(int bound, long worldSeed, Object... parts) {
        if (bound <= 0) throw new IllegalArgumentException("bound <= 0");
        // floorMod keeps negative mixes in range. For example, -7 with bound 5 gives 3.
        return (int) Math.floorMod(mix(worldSeed, parts), (long) bound);
    }

    private static long value(Object part) {
        return switch (part) {
            case null -> 0x6E756C6CL; // "null"
            // Built from the class name and ordinal so it repeats across runs. Reordering the
            // enum's constants changes every result.
            case Enum<?> e -> (long) e.getDeclaringClass().getName().hashCode() * 31L + e.ordinal();
            case BlockPos pos -> pos.asLong();
            case ChunkPos pos -> pos.pack();
            case Long l -> l;
            case Number n -> n.longValue();
            case CharSequence s -> {
                long h = 1125899906842597L;
                for (int i = 0; i < s.length(); i++) h = 31L * h + s.charAt(i);
                yield h;
            }
            // This is reproducible only if the type's hashCode is stable across runs; identity
            // hash codes are not.
            default -> part.hashCode();
        };
    }

    private static long scramble(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
