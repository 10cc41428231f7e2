package com.belvatix.energy;

import com.belvatix.space.SpaceAttributes;
import com.belvatix.space.SunSize;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Daylight and sun strength for solar production, in one place.
 */
public final class Sunlight {
    /** {@code null} = reality; true/false pins daylight. */
    @Nullable
    private static Boolean forced;

    private Sunlight() {
    }

    /** Is it bright outside in this level (or the pinned value, if one is set)? */
    public static boolean bright(Level level) {
        // A pinned value applies to every level until it is reset to null.
        if (forced != null) return forced;
        return level.isBrightOutside();
    }

    /** The solar factor for the sun distance sampled at {@code pos}. */
    public static double strength(Level level, BlockPos pos) {
        // Sampled at the block's center.
        float au = level.environmentAttributes()
                .getValue(SpaceAttributes.SUN_DISTANCE.get(), Vec3.atCenterOf(pos));
        return SunSize.solarFactor(au);
    }

    /**
     * {@code eu} scaled by {@link #strength}; 0 for non-positive input, otherwise at least 1.
     */
    public static int scaled(Level level, BlockPos pos, int eu) {
        if (eu <= 0) return 0;
        double f = strength(level, pos);
        // Rounds to nearest, with a floor of 1. For 10 EU at a factor of 0.26 this gives 3. For 1
        // EU at 0.3 it gives 1, not 0.
        return Math.max(1, (int) Math.round(eu * f));
    }

    /** Pins daylight: null = reality, otherwise the given value. */
    public static void force(@Nullable Boolean day) {
        // Static state that is shared by all levels.
        Sunlight.forced = day;
    }
}
