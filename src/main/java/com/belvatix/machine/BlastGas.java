package com.belvatix.machine;

import com.belvatix.fluid.FluidKind;

import org.jspecify.annotations.Nullable;

/**
 * The gases that speed up blast smelting, each faster than the last.
 */
public enum BlastGas {
    /**
     * Declared slowest first; the multiplier falls with each gas, from 0.9 down to 0.35.
     */
    NITROGEN(FluidKind.NITROGEN, 0.9),
    HELIUM(FluidKind.HELIUM, 0.8),
    ARGON(FluidKind.ARGON, 0.7),
    NEON(FluidKind.NEON, 0.6),
    KRYPTON(FluidKind.KRYPTON, 0.5),
    XENON(FluidKind.XENON, 0.4),
    RADON(FluidKind.RADON, 0.35);

    /** mB burnt per run. */
    public static final int PER_RUN = 100;

    public final FluidKind fluid;

    /** Recipe duration multiplier. */
    public final double duration;

    BlastGas(FluidKind fluid, double duration) {
        this.fluid = fluid;
        this.duration = duration;
    }

    public static @Nullable BlastGas of(FluidKind fluid) {
        for (BlastGas gas : values()) {
            // Any fluid that is not listed gives null.
            if (gas.fluid == fluid) return gas;
        }
        return null;
    }

    /** How much faster, in percent, than running without a gas. */
    public int percentFaster() {
        // Rounding, not truncating, matters: 1 - 0.9 is 0.0999..., so a plain cast would give 9
        // instead of 10.
        return (int) Math.round((1 - duration) * 100);
    }
}
