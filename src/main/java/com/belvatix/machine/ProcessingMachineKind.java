/*
 * Lists the tiered processing machines, each tied to one AdvancedProcess, with an id and a display
 * name. The tier is kept apart from the kind. blockId and displayName add the tier name in front
 * of the stored id or name, so one constant stands for the machine at every tier. offered and
 * lowestTier decide which tiers a machine exists at. The arc fixation chamber starts at HV, and
 * every other kind starts at LV.
 */
package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;

/** Tiered processing machines and the process each one runs. */
public enum ProcessingMachineKind {
    /**
     * The declaration order sets each constant's ordinal and the order values() returns. Moving or
     * inserting constants changes both.
     */
    ORE_WASHER("ore_washer", "Ore Washer", AdvancedProcess.ORE_WASHING),
    CENTRIFUGE("centrifuge", "Centrifuge", AdvancedProcess.CENTRIFUGING),
    ELECTROLYZER("electrolyzer", "Electrolyzer", AdvancedProcess.ELECTROLYZING),
    CHEMICAL_REACTOR("chemical_reactor", "Chemical Reactor", AdvancedProcess.CHEMICAL_REACTION),
    FLUID_EXTRACTOR("fluid_extractor", "Fluid Extractor", AdvancedProcess.FLUID_EXTRACTING),
    DISTILLERY("distillery", "Distillery", AdvancedProcess.DISTILLING),
    FLUID_SOLIDIFIER("fluid_solidifier", "Fluid Solidifier", AdvancedProcess.SOLIDIFYING),
    CHEMICAL_BATH("chemical_bath", "Chemical Bath", AdvancedProcess.CHEMICAL_BATHING),
    THERMAL_CENTRIFUGE("thermal_centrifuge", "Thermal Centrifuge", AdvancedProcess.THERMAL_CENTRIFUGING),
    ELECTROMAGNETIC_SEPARATOR("electromagnetic_separator", "Electromagnetic Separator", AdvancedProcess.ELECTROMAGNETIC_SEPARATION),
    SIFTER("sifter", "Sifter", AdvancedProcess.SIFTING),
    SCANNER("scanner", "Scanner", AdvancedProcess.SCANNING),
    ASSEMBLER("assembler", "Assembler", AdvancedProcess.ASSEMBLING),
    CIRCUIT_ASSEMBLER("circuit_assembler", "Circuit Assembler", AdvancedProcess.CIRCUIT_ASSEMBLING),
    ALLOY_SMELTER("alloy_smelter", "Alloy Smelter", AdvancedProcess.ALLOY_SMELTING),
    LATHE("lathe", "Lathe", AdvancedProcess.LATHING),
    /**
     * The id and the display name do not match here. Block ids come from "cutter", while shown
     * names use "Cutting Machine".
     */
    CUTTER("cutter", "Cutting Machine", AdvancedProcess.CUTTING),
    EXTRUDER("extruder", "Extruder", AdvancedProcess.EXTRUDING),
    MIXER("mixer", "Mixer", AdvancedProcess.MIXING),
    ARC_FURNACE("arc_furnace", "Arc Furnace", AdvancedProcess.ARC_SMELTING),
    FLUID_CANNER("fluid_canner", "Fluid Canner", AdvancedProcess.CANNING),
    POLARIZER("polarizer", "Polarizer", AdvancedProcess.POLARIZING),
    LASER_ENGRAVER("laser_engraver", "Laser Engraver", AdvancedProcess.LASER_ENGRAVING),
    AUTOCLAVE("autoclave", "Autoclave", AdvancedProcess.AUTOCLAVING),
    FORMING_PRESS("forming_press", "Forming Press", AdvancedProcess.FORMING),
    BREWERY("brewery", "Brewery", AdvancedProcess.BREWING),
    FERMENTER("fermenter", "Fermenter", AdvancedProcess.FERMENTING),
    PACKAGER("packager", "Packager", AdvancedProcess.PACKAGING),
    UNPACKAGER("unpackager", "Unpackager", AdvancedProcess.UNPACKAGING),
    WIRE_ASSEMBLER("wire_assembler", "Wire Assembler", AdvancedProcess.WIRE_ASSEMBLING),
    EXTRACTOR("extractor", "Extractor", AdvancedProcess.EXTRACTING),
    ROCK_BREAKER("rock_breaker", "Rock Breaker", AdvancedProcess.ROCK_BREAKING),
    FLUID_HEATER("fluid_heater", "Fluid Heater", AdvancedProcess.FLUID_HEATING),
    RECYCLER("recycler", "Recycler", AdvancedProcess.RECYCLING),
    DISASSEMBLER("disassembler", "Disassembler", AdvancedProcess.DISASSEMBLING),
    PLASMA_SMELTER("plasma_smelter", "Plasma Smelter", AdvancedProcess.PLASMA_SMELTING),
    CULTURE_VAT("culture_vat", "Culture Vat", AdvancedProcess.CULTURING),
    SLICER("slicer", "Slicer", AdvancedProcess.SLICING),
    MICROWAVE("microwave", "Microwave", AdvancedProcess.MICROWAVING),
    ITEM_CANNER("item_canner", "Item Canner", AdvancedProcess.ITEM_CANNING),
    CATALYST_EXTRACTOR("catalyst_extractor", "Catalyst Extractor", AdvancedProcess.CATALYST_EXTRACTING),
    CALCINING_OVEN("calcining_oven", "Calcining Oven", AdvancedProcess.CALCINING),
    DESICCATOR("desiccator", "Desiccator", AdvancedProcess.DESICCATING),
    MASONRY_CARVER("masonry_carver", "Masonry Carver", AdvancedProcess.CARVING),
    COATING_BOOTH("coating_booth", "Coating Booth", AdvancedProcess.COATING),
    /**
     * This is the only constant that lowestTier sends to HV. The others are offered from LV.
     */
    ARC_FIXATION_CHAMBER("arc_fixation_chamber", "Arc Fixation Chamber", AdvancedProcess.ARC_FIXING),
    GENE_BENCH("gene_bench", "Gene Bench", AdvancedProcess.BIOENGINEERING);

    /**
     * This is the lower-case id that blockId puts after the tier prefix.
     */
    public final String id;
    public final String displayName;
    /**
     * This is the process this machine runs, one per constant.
     */
    public final AdvancedProcess process;

    ProcessingMachineKind(String id, String displayName, AdvancedProcess process) {
        this.id = id; this.displayName = displayName; this.process = process;
    }

    /**
     * Compares enum ordinals, so it depends on VoltageTier being declared from lowest to highest.
     * For example, ARC_FIXATION_CHAMBER is offered at HV and at every tier declared after it, and
     * not at LV.
     */
    public boolean offered(VoltageTier tier) {
        return tier.ordinal() >= this.lowestTier().ordinal();
    }

    /** The lowest tier this machine is offered at: HV for the arc fixation chamber, LV otherwise. */
    public VoltageTier lowestTier() {
        return this == ARC_FIXATION_CHAMBER ? VoltageTier.HV : VoltageTier.LV;
    }

    public String blockId(VoltageTier tier) {
        // For example, tier MV with ASSEMBLER gives "mv_assembler". Locale.ROOT keeps the
        // lower-casing the same whatever the default locale is.
        return tier.name().toLowerCase(Locale.ROOT) + "_" + this.id;
    }

    public String displayName(VoltageTier tier) {
        // Uses the tier's constant name exactly as written, so MV with CUTTER gives "MV Cutting
        // Machine".
        return tier.name() + " " + this.displayName;
    }
}
