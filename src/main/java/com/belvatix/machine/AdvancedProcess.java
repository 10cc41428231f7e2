/*
 * Lists each templated processing machine as an enum constant holding five fixed facts: recipe
 * directory name, display name, an input-tank flag, an output-tank flag and a recipe input limit.
 * Constants that give four arguments go through the short constructor, which passes 2 as the input
 * limit to the full constructor, so every field of every constant is set once at declaration. The
 * two tank flags are independent, so a machine may have either tank, both or neither. The
 * two-fluid property is not stored; it comes from an identity check against a single constant.
 */
package com.belvatix.machine;

/**
 * The templated processing machines. Each one names its recipe directory, its display name, whether
 * it has a tank of input fluid and of output fluid, and how many inputs its recipes may take. A
 * machine without tanks is purely item-driven.
 */
public enum AdvancedProcess {
    /**
     * Four arguments, so inputs comes out as 2 through the short constructor; this machine has an
     * input tank and no output tank.
     */
    ORE_WASHING("ore_washing", "Ore Washing", true, false),
    CENTRIFUGING("centrifuging", "Centrifuging", true, true),
    /**
     * The recipe directory here is "electric_blast_furnace", which differs from the lowercased
     * constant name, so recipe lookups have to read recipeName rather than derive it from name().
     */
    BLAST_FURNACE("electric_blast_furnace", "Electric Blast Furnace", true, false),
    ELECTROLYZING("electrolyzing", "Electrolyzing", true, true),
    /** The only two-fluid machine - see {@link #twoFluids}. */
    CHEMICAL_REACTION("chemical_reaction", "Chemical Reaction", true, true),
    /**
     * An output tank with no input tank, showing that fluidOutputs does not require fluidInput.
     */
    FLUID_EXTRACTING("fluid_extracting", "Fluid Extracting", false, true),
    DISTILLING("distilling", "Distilling", true, true),
    /**
     * With both flags false and the default of 2 inputs, this machine has no tanks at all.
     */
    IMPLOSION_COMPRESSING("implosion_compressing", "Implosion Compressing", false, false),
    VACUUM_FREEZING("vacuum_freezing", "Vacuum Freezing", true, false),
    SOLIDIFYING("solidifying", "Solidifying", true, false),
    CHEMICAL_BATHING("chemical_bathing", "Chemical Bathing", true, false),
    THERMAL_CENTRIFUGING("thermal_centrifuging", "Thermal Centrifuging", false, false),
    ELECTROMAGNETIC_SEPARATION("electromagnetic_separation", "Electromagnetic Separation", false, false),
    SIFTING("sifting", "Sifting", false, false),
    /**
     * A separate constant from DISTILLING, with its own "distillation" directory. Both have both
     * tanks, so only recipeName and displayName tell them apart.
     */
    DISTILLATION("distillation", "Oil Distillation", true, true),
    /**
     * Five arguments, so the full constructor is used directly and inputs is 6 rather than the
     * default 2.
     */
    ASSEMBLING("assembling", "Assembling", true, false, 6),
    CIRCUIT_ASSEMBLING("circuit_assembling", "Circuit Assembling", true, false, 6),

    SCANNING("scanning", "Scanning", false, false),
    ASSEMBLY_LINE("assembly_line", "Assembly Line", true, false, 6),
    PYROLYSIS("pyrolysis", "Pyrolysis", true, true),
    COKING("coking", "Coking", false, true),

    PRIMITIVE_BLASTING("primitive_blasting", "Primitive Blasting", false, false),
    ALLOY_SMELTING("alloy_smelting", "Alloy Smelting", false, false),
    LATHING("lathing", "Lathing", false, false),
    CUTTING("cutting", "Cutting", true, false),
    EXTRUDING("extruding", "Extruding", false, false),
    MIXING("mixing", "Mixing", true, false, 6),
    ARC_SMELTING("arc_smelting", "Arc Smelting", true, false),
    CANNING("canning", "Fluid Canning", true, true),
    POLARIZING("polarizing", "Polarizing", false, false),
    LASER_ENGRAVING("laser_engraving", "Laser Engraving", false, false),
    AUTOCLAVING("autoclaving", "Autoclaving", true, false),
    FORMING("forming", "Forming", false, false),
    BREWING("brewing", "Brewing", true, true),
    FERMENTING("fermenting", "Fermenting", true, true),
    PACKAGING("packaging", "Packaging", false, false),
    UNPACKAGING("unpackaging", "Unpackaging", false, false),
    WIRE_ASSEMBLING("wire_assembling", "Wire Assembling", true, false),
    EXTRACTING("extracting", "Extracting", false, false),
    ROCK_BREAKING("rock_breaking", "Rock Breaking", false, false),
    FLUID_HEATING("fluid_heating", "Fluid Heating", true, true),
    RECYCLING("recycling", "Recycling", false, false),
    DISASSEMBLING("disassembling", "Disassembling", false, false),
    KILN_FIRING("kiln_firing", "Kiln Firing", false, false),
    TREE_FARMING("tree_farming", "Tree Farming", true, false),
    PLASMA_SMELTING("plasma_smelting", "Plasma Smelting", true, false),
    CULTURING("culturing", "Cell Culturing", true, false),
    ITEM_CANNING("item_canning", "Item Canning", false, false),
    CATALYST_EXTRACTING("catalyst_extracting", "Catalyst Extracting", false, true),
    ORE_REFINING("ore_refining", "Ore Refining", true, false),
    RESEARCHING("researching", "Research Station", false, false),
    PRECISE_ASSEMBLING("precise_assembling", "Precise Assembling", true, false, 6),
    COMPONENT_ASSEMBLING("component_assembling", "Component Assembling", true, false, 6),
    NANITE_FORGING("nanite_forging", "Nanite Forging", true, false, 4),

    BOARD_FABRICATING("board_fabricating", "Board Fabricating", true, false, 6),
    CIRCUIT_LINE_ASSEMBLING("circuit_line_assembling", "Circuit Line Assembling", true, false, 6),
    PLASMA_MIXING("plasma_mixing", "Plasma Mixing", true, false, 4),
    /**
     * Passes 2 explicitly, which is the same value the four-argument form would give.
     */
    PLASMA_FORGING("plasma_forging", "Plasma Forging", true, false, 2),

    /**
     * An input limit of 1, the only value below the default; PARTICLE_BOMBARDING has the same
     * limit.
     */
    RESONANCE_REFINING("resonance_refining", "Resonance Refining", true, true, 1),
    PARTICLE_BOMBARDING("particle_bombarding", "Particle Bombardment", true, true, 1),
    SPACETIME_COMPRESSING("spacetime_compressing", "Spacetime Compressing", true, false, 4),
    STELLAR_HARNESSING("stellar_harnessing", "Stellar Harnessing", true, false, 6),
    /**
     * Combines a raised input limit of 6 with an output tank and no input tank.
     */
    ALLOY_BLAST_SMELTING("alloy_blast_smelting", "Alloy Blast Smelting", false, true, 6),

    SLICING("slicing", "Slicing", false, false),
    MICROWAVING("microwaving", "Microwaving", false, false),
    MATTER_TRANSFORMING("matter_transforming", "Matter Transforming", true, false),
    ELEMENT_REPLICATING("element_replicating", "Element Replicating", true, false),

    // Water treatment steps
    WATER_FILTERING("water_filtering", "Water Filtration", true, true),
    /**
     * Every water treatment constant in this group has both tanks and the default of 2 inputs.
     */
    OZONATING("ozonating", "Ozonation", true, true),
    FLOCCULATING("flocculating", "Flocculation", true, true),
    PH_NEUTRALIZING("ph_neutralizing", "pH Neutralization", true, true),
    PLASMA_STERILIZING("plasma_sterilizing", "Plasma Sterilization", true, true),
    ULTRAVIOLET_TREATING("ultraviolet_treating", "Ultraviolet Treatment", true, true),
    DEGASSING("degassing", "Degassing", true, true),
    ULTRAPURE_POLISHING("ultrapure_polishing", "Ultrapure Polishing", true, true),

    ORE_MILLING("ore_milling", "Ore Milling", true, false),
    FROTH_FLOTATION("froth_flotation", "Froth Flotation", true, false),

    NEUTRON_ACTIVATION("neutron_activation", "Neutron Irradiation", false, false),
    EUV_LITHOGRAPHY("euv_lithography", "EUV Lithography", true, false, 4),
    ANTIMATTER_COLLIDING("antimatter_colliding", "Antimatter Collision", true, true),
    SINGULARITY_COMPRESSING("singularity_compressing", "Singularity Compression", false, false),
    CALCINING("calcining", "Calcining", true, true),
    DESICCATING("desiccating", "Desiccating", true, true),
    CARVING("carving", "Stone Carving", false, false),
    COATING("coating", "Coating", true, false),
    ARC_FIXING("arc_fixing", "Arc Fixation", true, true),
    DIGESTING("digesting", "Acid Digestion", true, true),
    LEACHING("leaching", "Leaching", true, true),
    SOLVENT_EXTRACTING("solvent_extracting", "Solvent Extraction", true, true),

    /**
     * The semicolon ends the constant list. Any new machine goes above it, using the four-argument
     * form for 2 inputs or the five-argument form for any other limit.
     */
    BIOENGINEERING("bioengineering", "Bioengineering", true, false, 6);

    /** The name of this machine's recipe directory. */
    public final String recipeName;

    /** What the machine answers to. */
    public final String displayName;

    /** Whether the machine has a tank of input fluid. */
    public final boolean fluidInput;

    /** Whether the machine has a tank for output fluids. */
    public final boolean fluidOutputs;

    /** How many inputs this machine's recipes may take; 2 unless given. */
    public final int inputs;

    /** Whether this machine's recipes take two fluids - only {@link #CHEMICAL_REACTION}. */
    public boolean twoFluids() {
        // Compares identity instead of reading a field. Many machines share CHEMICAL_REACTION's
        // flags, so the flags alone cannot single it out. Making another machine take two fluids
        // means changing this method, not the constructor.
        return this == CHEMICAL_REACTION;
    }

    /**
     * Delegates to the full constructor with 2 as the input limit. For example, ORE_WASHING ends
     * up with inputs == 2 without stating it.
     */
    AdvancedProcess(String recipeName, String displayName, boolean fluidInput, boolean fluidOutputs) {
        this(recipeName, displayName, fluidInput, fluidOutputs, 2);
    }

    /**
     * Stores each argument as given. The limits used across the constants are 1, 2, 4 and 6.
     */
    AdvancedProcess(String recipeName, String displayName, boolean fluidInput, boolean fluidOutputs,
                    int inputs) {
        this.recipeName = recipeName;
        this.displayName = displayName;
        this.fluidInput = fluidInput;
        this.fluidOutputs = fluidOutputs;
        this.inputs = inputs;
    }
}
