package com.belvatix.api;

import com.belvatix.TechyConfig;
import com.belvatix.energy.VoltageTier;

/**
 * Energy helpers: voltage tiers and EU/FE conversion.
 */
public final class TechyEnergy {

    /** FE per EU, from the config. */
    public static int feRatio() {
        return TechyConfig.feRatio();
    }

    /** EU to FE at the current ratio. */
    public static long euToFe(long eu) {
        // Example: with a ratio of 4, 100 EU becomes 400 FE.
        return eu * feRatio();
    }

    /** FE to EU at the current ratio (rounded down). */
    public static long feToEu(long fe) {
        // Integer division drops the remainder: with a ratio of 4, 7 FE gives 1 EU.
        return fe / feRatio();
    }

    public static int tierCount() {
        return VoltageTier.values().length;
    }

    public static int voltage(int tier) {
        // tier must be in 0..tierCount()-1, otherwise the array access throws.
        return VoltageTier.values()[tier].voltage;
    }

    /** The tier's label. */
    public static String tierName(int tier) {
        return VoltageTier.values()[tier].label();
    }

    /** The smallest tier carrying at least this voltage; the top tier if it
     * exceeds all of them, or -1 for a non-positive voltage. */
    public static int tierFor(int voltage) {
        if (voltage <= 0) {
            return -1;
        }
        // The first tier in declaration order whose voltage suffices is returned.
        for (VoltageTier tier : VoltageTier.values()) {
            if (tier.voltage >= voltage) {
                return tier.ordinal();
            }
        }
        return VoltageTier.values().length - 1;
    }

    private TechyEnergy() {
    }
}
