/*
 * Defines the drilling rig tiers. Each one names its rig and casing items and fixes its voltage
 * tier, rate multiplier, EU per tick and derrick height.
 */
package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

/** The tiers a drilling rig can be built at, each with its own casing. */
public enum DrillingRigTier {
    HV("hv_drilling_rig", "HV Drilling Rig", "reinforced_drilling_casing",
            "Reinforced Drilling Casing", VoltageTier.HV, 4, 480, 4),
    EV("ev_drilling_rig", "EV Drilling Rig", "titanium_drilling_casing",
            "Titanium Drilling Casing", VoltageTier.EV, 12, 1920, 5);

    public final String id;
    public final String displayName;
    public final String casingId;
    public final String casingName;

    public final VoltageTier tier;

    /**
     * EV's multiplier of 12 is three times HV's 4, while its EU per tick (1920 against 480) is
     * four times as much.
     */
    public final int rateMultiplier;

    public final int euPerTick;

    public final int derrickHeight;

    DrillingRigTier(String id, String displayName, String casingId, String casingName,
                    VoltageTier tier, int rateMultiplier, int euPerTick, int derrickHeight) {
        this.id = id;
        this.displayName = displayName;
        this.casingId = casingId;
        this.casingName = casingName;
        this.tier = tier;
        this.rateMultiplier = rateMultiplier;
        this.euPerTick = euPerTick;
        this.derrickHeight = derrickHeight;
    }
}
