/*
 * Describes a rocket destination read from data: the target dimension, a required tier of 1 to 5,
 * gravity, whether it is airless, an optional display name and an atmosphere map from identifiers
 * to amounts. Unlike OreVeinDefinition, decoding adds no step after the fields are read.
 */
package com.belvatix.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.lib.util.SafeCodecs;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.Level;

public record RocketDestination(
        ResourceKey<Level> dimension,
        int tier,
        double gravity,
        boolean airless,
        Optional<String> name,
        Map<Identifier, Integer> atmosphere
) {
    /**
     * Only dimension and tier are required; the rest default to gravity 1.0, airless true, no name
     * and an empty atmosphere map. For example {"dimension":"minecraft:the_end","tier":2} decodes
     * with those defaults. Gravity goes through SafeCodecs with bounds 0.01..4.0, and each
     * atmosphere amount with bounds 1..1,000,000, while a present name must be non-empty.
     */
    public static final Codec<RocketDestination> CODEC =
            RecordCodecBuilder.<RocketDestination>create(instance -> instance.group(
                    ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(RocketDestination::dimension),
                    SafeCodecs.clampedInt("rocket destination tier", 1, 5)
                            .fieldOf("tier").forGetter(RocketDestination::tier),
                    SafeCodecs.clampedDouble("rocket destination gravity", 0.01, 4.0)
                            .optionalFieldOf("gravity", 1.0D).forGetter(RocketDestination::gravity),
                    Codec.BOOL.optionalFieldOf("airless", true).forGetter(RocketDestination::airless),
                    ExtraCodecs.NON_EMPTY_STRING.optionalFieldOf("name").forGetter(RocketDestination::name),
                    Codec.unboundedMap(Identifier.CODEC,
                                    SafeCodecs.clampedInt("rocket destination atmosphere amount", 1, 1_000_000))
                            .optionalFieldOf("atmosphere", Map.of())
                            .forGetter(RocketDestination::atmosphere)
            ).apply(instance, RocketDestination::new));
}
