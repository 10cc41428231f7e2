// Stand-in for the host: a few checked codecs for common values.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * The two int codecs check bounds with Codec.intRange, and NON_EMPTY_STRING fails on an empty
 * string.
 */
public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> NON_NEGATIVE_INT = Codec.intRange(0, Integer.MAX_VALUE);
    public static final Codec<Integer> POSITIVE_INT = Codec.intRange(1, Integer.MAX_VALUE);
    public static final Codec<String> NON_EMPTY_STRING =
            Codec.STRING.validate(s -> s.isEmpty() ? DataResult.error(() -> "Expected non-empty string") : DataResult.success(s));
}
