/*
 * Defines the five silo core tiers, each with a number, display name, millibucket capacity, metal
 * name and circuit voltage tier. Capacity grows eightfold per tier, from 1,000,000 to
 * 4,096,000,000; the last is beyond the int range and is held as a long.
 */
package com.belvatix.storage;

import com.belvatix.energy.VoltageTier;

/** Fluid silo core tiers and the capacity each adds. */
public enum SiloTier {

    BASIC(1, "Basic", 1_000_000L, "steel", VoltageTier.MV),
    IMPROVED(2, "Improved", 8_000_000L, "aluminium", VoltageTier.HV),
    ADVANCED(3, "Advanced", 64_000_000L, "stainless_steel", VoltageTier.EV),
    ELITE(4, "Elite", 512_000_000L, "titanium", VoltageTier.IV),
    ULTIMATE(5, "Ultimate", 4_096_000_000L, "tungstensteel", VoltageTier.LuV);

    public static final int MAX_CORES = 12;

    /** How often, in ticks, the silo structure is re-checked. */
    public static final int CHECK_INTERVAL = 40;

    public final int number;
    public final String displayName;
    /** Capacity in millibuckets. */
    public final long millibuckets;
    public final String metal;
    public final VoltageTier circuit;

    SiloTier(int number, String displayName, long millibuckets, String metal, VoltageTier circuit) {
        this.number = number;
        this.displayName = displayName;
        this.millibuckets = millibuckets;
        this.metal = metal;
        this.circuit = circuit;
    }

    /**
     * Builds the registry id from the number, for example silo_core_3 for ADVANCED; StorageBlocks
     * registers each core block under this id.
     */
    public String id() {
        return "silo_core_" + number;
    }
}
