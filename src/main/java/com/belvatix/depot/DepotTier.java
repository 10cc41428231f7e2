package com.belvatix.depot;

import com.belvatix.cover.CoverType;

import org.jspecify.annotations.Nullable;

/**
 * The depot tag tiers, each tied to its cover type, with how many links it holds and how far it reaches.
 */
public enum DepotTier {
    /**
     * LV reaches neither across its dimension nor into others, MV reaches across its own dimension
     * only, and HV and EV reach both.
     */
    LV(CoverType.DEPOT_TAG, 16, false, false),
    MV(CoverType.MV_DEPOT_TAG, 32, true, false),
    HV(CoverType.HV_DEPOT_TAG, 64, true, true),
    EV(CoverType.EV_DEPOT_TAG, 128, true, true);

    public static final int RANGE = 64;

    public final CoverType cover;
    /** how many links this tier's depot can hold */
    public final int links;
    /** whether this tier's depot reaches across its whole dimension */
    public final boolean wholeWorld;
    /** whether this tier's depot reaches into other dimensions */
    public final boolean crossWorld;

    DepotTier(CoverType cover, int links, boolean wholeWorld, boolean crossWorld) {
        this.cover = cover;
        this.links = links;
        this.wholeWorld = wholeWorld;
        this.crossWorld = crossWorld;
    }

    /**
     * Returns the first tier whose cover is exactly this type, or null when the cover belongs to
     * no tier.
     */
    public static @Nullable DepotTier of(CoverType type) {
        for (var tier : values()) if (tier.cover == type) return tier;
        return null;
    }

    /** Whether this cover is a depot tag of any tier. */
    public static boolean isTag(CoverType type) {
        // Tests the cover's kind rather than matching each tier's cover.
        return type.kind == CoverType.DEPOT_TAG;
    }
}
