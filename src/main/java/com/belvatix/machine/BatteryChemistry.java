package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.List;
import java.util.Locale;

/**
 * The small batteries' chemistries. Capacity is a tier's baseline times the chemistry's percent -
 * see {@link #capacity}.
 */
public enum BatteryChemistry {
    SODIUM("sodium", "Sodium", 75),
    LITHIUM("lithium", "Lithium", 100),
    CADMIUM("cadmium", "Cadmium", 150);

    /** The tiers small batteries exist at. */
    public static final List<VoltageTier> TIERS = List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV);

    public final String material;
    public final String displayName;

    /** 150 is 150%. */
    public final int capacityPercent;

    BatteryChemistry(String material, String displayName, int capacityPercent) {
        this.material = material;
        this.displayName = displayName;
        this.capacityPercent = capacityPercent;
    }

    public String itemId(VoltageTier tier) {
        // Locale.ROOT keeps ids the same under any default locale, e.g. "lv_lithium_battery".
        return tier.name().toLowerCase(Locale.ROOT) + "_" + material + "_battery";
    }

    /** All batteries of a tier share one hull, whatever chemistry fills it. */
    public static String hullId(VoltageTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_battery_hull";
    }

    /** The capacity at 100%; only the small-battery tiers have one. */
    public static long baseline(VoltageTier tier) {
        return switch (tier) {
            case LV -> 100_000L;
            case MV -> 400_000L;
            case HV -> 1_600_000L;
            // Any tier outside LV, MV and HV throws, and so does {@link #capacity} for it.
            default -> throw new IllegalArgumentException("No small batteries at " + tier);
        };
    }

    public long capacity(VoltageTier tier) {
        // Multiplying before dividing keeps whole numbers: MV sodium is 400_000 * 75 / 100 =
        // 300_000.
        return baseline(tier) * capacityPercent / 100;
    }

    /** Dust in a hull: 2 at the first tier, doubling per tier. */
    public static int dustPerHull(VoltageTier tier) {
        // Shifting by the tier's position in {@link #TIERS}: LV 2, MV 4, HV 8.
        return 2 << TIERS.indexOf(tier);
    }
}
