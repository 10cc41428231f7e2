package com.belvatix.lib.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.belvatix.BelvaTix;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Codec wrappers for values that come straight from data, where an out-of-range
 * value is clamped and logged instead of being used as is.
 */
public final class SafeCodecs {

    private SafeCodecs() {}

    /** An int clamped into [min, max] on load, with a log line naming the fix. */
    public static Codec<Integer> clampedInt(String field, int min, int max) {
        // Only decoding clamps; the second function writes ints out as they are.
        return Codec.INT.xmap(value -> {
            if (value < min || value > max) {
                // For example, 300 with a range of 0..255 loads as 255. Encoding writes the value
                // back unchanged.
                int clamped = Math.clamp(value, min, max);
                BelvaTix.LOGGER.warn("Techy Techy data: {} {} is outside {}..{}; using {}",
                        field, value, min, max, clamped);
                return clamped;
            }
            return value;
        }, value -> value);
    }

    /** A double clamped into [min, max] on load — NaN becomes min, not NaN. */
    public static Codec<Double> clampedDouble(String field, double min, double max) {
        return Codec.DOUBLE.xmap(value -> {
            // Written as a negation so NaN, which fails both comparisons, is caught too.
            if (!(value >= min && value <= max)) {
                // Math.clamp returns NaN for a NaN value, so NaN is mapped to min by hand. For
                // example, 1.5 in 0..1 becomes 1.0.
                double clamped = Double.isNaN(value) ? min : Math.clamp(value, min, max);
                BelvaTix.LOGGER.warn("Techy Techy data: {} {} is outside {}..{}; using {}",
                        field, value, min, max, clamped);
                return clamped;
            }
            return value;
        }, value -> value);
    }

    /** A fluid field that rejects the empty fluid and reads flowing fluids as their source. */
    public static final Codec<Fluid> FLUID = BuiltInRegistries.FLUID.byNameCodec()
            .comapFlatMap(
                    fluid -> fluid == Fluids.EMPTY
                            ? DataResult.error(() -> "minecraft:empty is not a fluid here")
                            : DataResult.success(fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid),
                    fluid -> fluid);
}
