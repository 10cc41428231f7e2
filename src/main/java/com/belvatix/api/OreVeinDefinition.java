/*
 * Describes one ore vein read from data: its dimension, a Y range, a spawn weight, four non-empty
 * ore strings and an optional biome tag. The codec bounds both Y values to -2048..2048 and the
 * weight to 1..MAX_WEIGHT through SafeCodecs, and defaults the weight to 40 when it is absent.
 * Each decoded vein then passes through ordered, so every vein from the codec has maxY at least
 * minY, while encoding writes the record unchanged.
 */
package com.belvatix.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.BelvaTix;
import com.belvatix.lib.util.SafeCodecs;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public record OreVeinDefinition(
        ResourceKey<Level> dimension,
        int minY,
        int maxY,
        int weight,
        String primary,
        String secondary,
        String between,
        String sporadic,
        Optional<TagKey<Biome>> biomes
) {
    /**
     * Upper bound handed to the weight codec, so data can ask for at most 10,000.
     */
    public static final int MAX_WEIGHT = 10_000;

    /**
     * xmap applies ordered only on decode and encodes identically; for example min_y 60 and max_y
     * -20 decode to minY -20 and maxY 60.
     */
    public static final Codec<OreVeinDefinition> CODEC = RecordCodecBuilder.<OreVeinDefinition>create(instance -> instance.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(OreVeinDefinition::dimension),
            SafeCodecs.clampedInt("ore vein min_y", -2048, 2048).fieldOf("min_y").forGetter(OreVeinDefinition::minY),
            SafeCodecs.clampedInt("ore vein max_y", -2048, 2048).fieldOf("max_y").forGetter(OreVeinDefinition::maxY),
            SafeCodecs.clampedInt("ore vein weight", 1, MAX_WEIGHT)
                    .optionalFieldOf("weight", 40).forGetter(OreVeinDefinition::weight),
            ExtraCodecs.NON_EMPTY_STRING.fieldOf("primary").forGetter(OreVeinDefinition::primary),
            ExtraCodecs.NON_EMPTY_STRING.fieldOf("secondary").forGetter(OreVeinDefinition::secondary),
            ExtraCodecs.NON_EMPTY_STRING.fieldOf("between").forGetter(OreVeinDefinition::between),
            ExtraCodecs.NON_EMPTY_STRING.fieldOf("sporadic").forGetter(OreVeinDefinition::sporadic),
            TagKey.hashedCodec(Registries.BIOME).optionalFieldOf("biomes").forGetter(OreVeinDefinition::biomes)
    ).apply(instance, OreVeinDefinition::new)).xmap(OreVeinDefinition::ordered, vein -> vein);

    /** A vein authored with max_y below min_y gets its range swapped, with a warning. */
    private OreVeinDefinition ordered() {
        // Equal values count as ordered, so a vein with min_y 10 and max_y 10 keeps a single-layer
        // range and logs nothing.
        if (maxY >= minY) return this;
        BelvaTix.LOGGER.warn(
                "Techy Techy data: an ore vein in {} has max_y {} below min_y {}; swapped",
                dimension.identifier(), maxY, minY);
        // Builds a new record with the two Y values exchanged and every other field carried over
        // unchanged.
        return new OreVeinDefinition(dimension, maxY, minY, weight, primary, secondary, between, sporadic, biomes);
    }
}
