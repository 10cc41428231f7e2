package com.belvatix.crop;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * What a seed is beyond its kind: its stats, each in 1..{@link #MAX}.
 *
 * <ul>
 *   <li>growth &mdash; how fast the plant grows;</li>
 *   <li>gain &mdash; harvest output;</li>
 *   <li>resistance &mdash; also lowers the chance for a cross to yield weed
 *       instead of a child.</li>
 * </ul>
 *
 * <p>{@code analyzed} tells whether the seed's stats are known.
 */
public record Seed(CropKind kind, int growth, int gain, int resistance,
        boolean analyzed) {
    /** The highest value of any stat. */
    public static final int MAX = 31;

    /**
     * The kind is stored as its id, so an unknown id decodes as NONE. Decoding rejects stats
     * outside 1..MAX. Data without "analyzed" reads as not analyzed.
     */
    public static final Codec<Seed> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(CropKind::byId, CropKind::id).fieldOf("kind").forGetter(Seed::kind),
            Codec.intRange(1, MAX).fieldOf("growth").forGetter(Seed::growth),
            Codec.intRange(1, MAX).fieldOf("gain").forGetter(Seed::gain),
            Codec.intRange(1, MAX).fieldOf("resistance").forGetter(Seed::resistance),
            Codec.BOOL.optionalFieldOf("analyzed", false).forGetter(Seed::analyzed))
            .apply(i, Seed::new));

    /**
     * Both sides must use the same field order. Unlike CODEC, this codec does not range-check the
     * stats.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Seed> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.map(CropKind::byId, CropKind::id), Seed::kind,
            ByteBufCodecs.VAR_INT, Seed::growth,
            ByteBufCodecs.VAR_INT, Seed::gain,
            ByteBufCodecs.VAR_INT, Seed::resistance,
            ByteBufCodecs.BOOL, Seed::analyzed,
            Seed::new);

    /** A wild seed: floor stats, and not analyzed. */
    public static Seed wild(CropKind kind) {
        return new Seed(kind, 1, 1, 1, false);
    }

    /** The same stats with the analyzed flag set to {@code on}. */
    public Seed analyzed(boolean on) {
        // This overload takes a flag. The no-argument analyzed() is the record accessor.
        return new Seed(kind, growth, gain, resistance, on);
    }

    /**
     * A child's stat: the parents' rounded-up midpoint plus a random -1..+2,
     * clamped to 1..{@link #MAX}.
     */
    public static int inherit(int a, int b, RandomSource random) {
        // The +1 rounds the midpoint up. Parents 4 and 7 give 6, then 5..8 after the random step.
        // Parents at 31 never exceed 31.
        return Mth.clamp((a + b + 1) / 2 + random.nextInt(4) - 1, 1, MAX);
    }
}
