package com.belvatix.energy;

/**
 * The voltage tiers, lowest first. Code compares and steps ordinals, so the order is part of the
 * contract. Each tier's voltage is four times the one below, from 8 V at ULV.
 */
public enum VoltageTier {
    ULV, LV, MV, HV, EV, IV, LuV, ZPM, UV, UHV, SV, NV, QV, CV;

    /** The packet size in EU this tier carries. */
    public final int voltage = 8 << (2 * ordinal());

    /** The name shown to players, e.g. "LuV". */
    public String label() {
        return name();
    }
}
