/*
 * Ties each of the five voltage tiers above UV to its display name, metal id and name, colour
 * value, circuit id and name, and its plasma TurbineKind. The constants run in ascending order
 * from UHV to CV. Turbine and casing ids are built from the metal id, and of() maps a VoltageTier
 * back to its constant.
 */
package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;

/** The voltage tiers above UV, each with its metal, circuit and plasma turbine. */
public enum UltraTier {
    /**
     * UHV is the only constant for which ownCircuit returns false.
     */
    UHV(VoltageTier.UHV, "Ultra High Voltage",
            "voltarium", "Voltarium", 0x7A4FE0, "neural_mainframe", "Neural Mainframe", TurbineKind.VOLTARIUM_PLASMA),
    SV(VoltageTier.SV, "Stellar Voltage",
            "stellarite", "Stellarite", 0xF2C84A, "stellar_circuit", "Stellar Circuit", TurbineKind.STELLARITE_PLASMA),
    NV(VoltageTier.NV, "Nova Voltage",
            "novium", "Novium", 0x8A9AE0, "nova_circuit", "Nova Circuit", TurbineKind.NOVIUM_PLASMA),
    QV(VoltageTier.QV, "Quasar Voltage",
            "quasarium", "Quasarium", 0x3AD0FF, "quasar_circuit", "Quasar Circuit", TurbineKind.QUASARIUM_PLASMA),
    CV(VoltageTier.CV, "Cosmic Voltage",
            "cosmolite", "Cosmolite", 0x3A2A20, "cosmic_circuit", "Cosmic Circuit", TurbineKind.COSMOLITE_PLASMA);

    public final VoltageTier tier;
    public final String voltageName;
    /** Metal id for this tier. */
    public final String metal;
    public final String metalName;
    public final int color;
    /** Circuit item id for this tier. */
    public final String circuit;
    public final String circuitName;
    public final TurbineKind turbine;

    UltraTier(VoltageTier tier, String voltageName, String metal, String metalName, int color,
              String circuit, String circuitName, TurbineKind turbine) {
        this.tier = tier;
        this.voltageName = voltageName;
        this.metal = metal;
        this.metalName = metalName;
        this.color = color;
        this.circuit = circuit;
        this.circuitName = circuitName;
        this.turbine = turbine;
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the default locale; UHV gives "uhv".
     */
    public String prefix() {
        return tier.name().toLowerCase(Locale.ROOT);
    }

    /** True for every tier except UHV. */
    public boolean ownCircuit() {
        return this != UHV;
    }

    /**
     * Voltarium yields "voltarium_plasma_turbine"; casingId follows the same pattern with
     * "_turbine_casing".
     */
    public String turbineId() {
        return metal + "_plasma_turbine";
    }

    public String casingId() {
        return metal + "_turbine_casing";
    }

    /**
     * Linear scan of the five constants; each holds a distinct tier, so at most one matches.
     */
    public static UltraTier of(VoltageTier tier) {
        for (UltraTier ultra : values()) {
            if (ultra.tier == tier) {
                return ultra;
            }
        }
        // Any VoltageTier not held by one of the five constants ends here.
        throw new IllegalArgumentException("Not a tier above UV: " + tier);
    }
}
