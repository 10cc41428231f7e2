/*
 * Lists the eight purification stages of the water line, in grade order. Each stage ties a
 * process, a core block id and name, and a voltage tier to an input and an output fluid. Each
 * stage's input is the previous stage's output, so the stages chain from filtration, which takes
 * no fluid, to ultrapure water. The power cost is derived from the tier rather than stored.
 */
package com.belvatix.refining;

import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.machine.AdvancedProcess;

/**
 * The water line's eight grades. Each unit turns the previous grade's water into the next.
 */
public enum PurificationUnit {
    /**
     * Declaration order follows grade, so ordinal() + 1 equals grade for every constant.
     */
    FILTRATION(1, "water_filtration_unit", "Water Filtration Unit",
            AdvancedProcess.WATER_FILTERING, "filter_bed", "Filter Bed", VoltageTier.IV,
            null, FluidKind.FILTERED_WATER),
    OZONATION(2, "ozonation_unit", "Ozonation Unit",
            AdvancedProcess.OZONATING, "ozone_diffuser", "Ozone Diffuser", VoltageTier.IV,
            FluidKind.FILTERED_WATER, FluidKind.OZONATED_WATER),
    FLOCCULATION(3, "flocculation_unit", "Flocculation Unit",
            AdvancedProcess.FLOCCULATING, "flocculation_paddles", "Flocculation Paddles",
            VoltageTier.LuV, FluidKind.OZONATED_WATER, FluidKind.FLOCCULATED_WATER),
    NEUTRALIZATION(4, "ph_neutralization_unit", "pH Neutralization Unit",
            AdvancedProcess.PH_NEUTRALIZING, "dosing_manifold", "Dosing Manifold",
            VoltageTier.LuV, FluidKind.FLOCCULATED_WATER, FluidKind.NEUTRALIZED_WATER),
    STERILIZATION(5, "plasma_sterilization_unit", "Plasma Sterilization Unit",
            AdvancedProcess.PLASMA_STERILIZING, "plasma_arc_chamber", "Plasma Arc Chamber",
            VoltageTier.ZPM, FluidKind.NEUTRALIZED_WATER, FluidKind.STERILIZED_WATER),
    /**
     * The only stage for which ownCore returns false, even though it still names a core.
     */
    ULTRAVIOLET(6, "ultraviolet_treatment_unit", "Ultraviolet Treatment Unit",
            AdvancedProcess.ULTRAVIOLET_TREATING, "uv_lamp_casing", "UV Lamp Casing", VoltageTier.ZPM,
            FluidKind.STERILIZED_WATER, FluidKind.ULTRAVIOLET_TREATED_WATER),
    DEGASSING(7, "degassing_unit", "Degassing Unit",
            AdvancedProcess.DEGASSING, "degassing_column", "Vacuum Degassing Column", VoltageTier.UV,
            FluidKind.ULTRAVIOLET_TREATED_WATER, FluidKind.DEGASSED_WATER),
    POLISHING(8, "ultrapure_polishing_unit", "Ultrapure Polishing Unit",
            AdvancedProcess.ULTRAPURE_POLISHING, "ion_exchange_column", "Ion Exchange Column",
            VoltageTier.UV, FluidKind.DEGASSED_WATER, FluidKind.ULTRAPURE_WATER);

    /** 1 for filtration, 8 for polishing. */
    public final int grade;

    /** Without the namespace. */
    public final String id;
    public final String displayName;
    public final AdvancedProcess process;

    /**
     * Core block id, given without a namespace like id; coreName is its display text.
     */
    public final String coreId;
    public final String coreName;

    /** The tier {@link #euPerTick} is derived from. */
    public final VoltageTier tier;

    /** Null for filtration, the first grade. */
    public final FluidKind input;
    /**
     * Fluid produced, which the next grade takes as its input.
     */
    public final FluidKind output;

    PurificationUnit(int grade, String id, String displayName, AdvancedProcess process,
            String coreId, String coreName, VoltageTier tier, FluidKind input, FluidKind output) {
        this.grade = grade;
        this.id = id;
        this.displayName = displayName;
        this.process = process;
        this.coreId = coreId;
        this.coreName = coreName;
        this.tier = tier;
        this.input = input;
        this.output = output;
    }

    /** False only for the ultraviolet unit. */
    public boolean ownCore() {
        // Compares identity, so only the ULTRAVIOLET constant yields false.
        return this != ULTRAVIOLET;
    }

    /** 30 EU/t at LV, four times as much for each tier above. */
    public int euPerTick() {
        // Each tier step shifts by two bits, multiplying by four: two tiers above LV gives 30 << 4
        // = 480.
        return 30 << (2 * (tier.ordinal() - VoltageTier.LV.ordinal()));
    }
}
