package com.belvatix.machine;

/** The turbine kinds and their maximum output. */
public enum TurbineKind {
    /**
     * Declaration order matters. burnsPlasma() and mk4PerAmp() compare ordinals, so the ultra
     * plasma kinds must stay contiguous from VOLTARIUM_PLASMA up to COSMOLITE_PLASMA.
     */
    STEAM(1024),
    GAS(1024),
    PLASMA(262144),
    COMBUSTION(2048),
    EXTREME_COMBUSTION(8192),
    HIGH_PRESSURE_STEAM(4096),
    SUPERCRITICAL_STEAM(16384),
    TITANIUM_GAS(4096),
    TUNGSTENSTEEL_GAS(16384),
    VOLTARIUM_PLASMA(262144 * 8),
    STELLARITE_PLASMA(262144 * 32),
    NOVIUM_PLASMA(262144 * 128),
    QUASARIUM_PLASMA(262144 * 512),
    /**
     * 262144 * 2048 = 536,870,912 still fits in an int. A factor of 8192 would reach 2^31 and
     * overflow.
     */
    COSMOLITE_PLASMA(262144 * 2048),
    /** The XL line: four rotors each. */
    XL_STEAM(16384),
    XL_GAS(16384),
    XL_PLASMA(262144);

    public static final int XL_ROTORS = 4;

    /** EU per mB of plasma for the plain and XL plasma turbines. */
    public static final int PLASMA_EU_PER_MB = 16384;

    public static final int MK4_PLASMA_PER_TICK = 32;

    public final int maxEuPerTick;

    public int rotors() {
        return this == XL_STEAM || this == XL_GAS || this == XL_PLASMA ? XL_ROTORS : 1;
    }

    /** True iff this kind burns plasma. */
    public boolean burnsPlasma() {
        // Every kind from VOLTARIUM_PLASMA onward counts as plasma except the two XL exclusions. A
        // kind added at the end becomes a plasma kind unless it is excluded here.
        return this == PLASMA || this == XL_PLASMA
                || (ordinal() >= VOLTARIUM_PLASMA.ordinal() && this != XL_STEAM && this != XL_GAS);
    }

    /**
     * EU per mB of plasma: the fixed rate for the plain and XL plasma turbines, otherwise derived
     * from the maximum output.
     */
    public int plasmaEuPerMb() {
        // Worked values: VOLTARIUM 2,097,152 / 32 = 65,536. NOVIUM 33,554,432 / (32 * 2) =
        // 524,288. COSMOLITE 536,870,912 / (32 * 8) = 2,097,152.
        return this == PLASMA || this == XL_PLASMA
                ? PLASMA_EU_PER_MB : maxEuPerTick / (TurbineKind.MK4_PLASMA_PER_TICK * mk4PerAmp());
    }

    /** 1 up to stellarite, then doubling with each kind after it. */
    public int mk4PerAmp() {
        // The XL kinds sit after stellarite and get 16, 32 and 64. XL_PLASMA still uses the fixed
        // rate.
        return ordinal() <= STELLARITE_PLASMA.ordinal() ? 1 : 1 << (ordinal() - STELLARITE_PLASMA.ordinal());
    }

    TurbineKind(int maxEuPerTick) {
        this.maxEuPerTick = maxEuPerTick;
    }

    public boolean burnsSteam() {
        return this == STEAM || superheated();
    }

    public boolean superheated() {
        // XL_STEAM counts as superheated, which is how burnsSteam() includes it.
        return this == HIGH_PRESSURE_STEAM || this == SUPERCRITICAL_STEAM || this == XL_STEAM;
    }

    public boolean gasTurbine() {
        return this == GAS || this == TITANIUM_GAS || this == TUNGSTENSTEEL_GAS || this == XL_GAS;
    }

    /** The combustion pair runs without a rotor. */
    public boolean needsRotor() {
        return this != COMBUSTION && this != EXTREME_COMBUSTION;
    }

    /**
     * STEAM gives 1024 / 128 = 8. PLASMA gives 262144 / 128 = 2048.
     */
    public int spinUp() {
        // 1/128 of maximum output, at least 8.
        return Math.max(8, maxEuPerTick / 128);
    }
}
