package com.belvatix.machine;

import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.MachineMultiblocks;

import java.util.function.Supplier;

/** A fusion core's mark: the structure where it's built, and its per-mark numbers. */
public enum FusionMark {
    /**
     * Patterns are looked up lazily, only when the supplier is called. Marks must stay in MK1..MK4
     * order: FusionReactions compares ordinals. Startup EU quadruples per mark, and only MK1 makes
     * EU; the rest make plasma.
     */
    MK1(() -> Multiblocks.FUSION_REACTOR, 10_000_000, FluidKind.DEUTERIUM, FluidKind.TRITIUM, 8192, 0),
    MK2(() -> Multiblocks.FUSION_REACTOR_MK2, 40_000_000, FluidKind.DEUTERIUM, FluidKind.HELIUM_3, 0, 2),
    MK3(() -> Multiblocks.FUSION_REACTOR_MK3, 160_000_000, FluidKind.TRITIUM, FluidKind.HELIUM_3, 0, 8),
    MK4(() -> MachineMultiblocks.FUSION_MK4_PATTERN.get(), 640_000_000, FluidKind.HELIUM_3, FluidKind.HELIUM_3, 0, 32);

    /** The structure built for the core. */
    public final Supplier<MultiblockPattern> pattern;
    /** The EU dump that lights it. */
    public final int startupEu;
    /** The two fuels it burns. */
    public final FluidKind fuelA;
    /**
     * May equal fuelA, as on MK4.
     */
    public final FluidKind fuelB;
    /** EU/t produced; 0 for the marks that make plasma instead. */
    public final int euPerTick;
    /** Plasma units per tick; 0 for MK1. */
    public final int plasmaPerTick;

    FusionMark(Supplier<MultiblockPattern> pattern, int startupEu, FluidKind fuelA, FluidKind fuelB, int euPerTick, int plasmaPerTick) {
        this.pattern = pattern;
        this.startupEu = startupEu;
        this.fuelA = fuelA;
        this.fuelB = fuelB;
        this.euPerTick = euPerTick;
        this.plasmaPerTick = plasmaPerTick;
    }
}
