package com.belvatix.bio;

/**
 * Constants only, never instantiated. Fluids are in mB, energy in EU per tick, and time in ticks
 * (20 per second).
 */
public final class BiotechBalance {

    private BiotechBalance() {
    }

    // Every number of the Biotech recipes, in one place.

    // ---- bench · Petri Dishes ----
    /** Petri Dishes from one Clay Plate. */
    public static final int PETRI_DISHES = 2;

    // ---- bench · Agar ----
    /** Kelp in one batch of Agar. */
    public static final int AGAR_KELP = 4;
    /** Agar slabs it makes. */
    public static final int AGAR_MADE = 2;
    /** Water in it, mB. */
    public static final int AGAR_WATER = 1000;

    // ---- bench · Agar Plates ----
    /** Water per Agar Plate, mB. */
    public static final int PLATE_WATER = 100;

    // ---- bench · Nutrient Broth ----
    /** Water in a batch, mB. */
    public static final int BROTH_WATER = 1000;
    /** Broth from the best meat, mB. */
    public static final int BROTH_FROM_MEAT = 1000;
    /** Broth from one unit of Flesh, mB. */
    public static final int BROTH_FROM_FLESH = 500;

    // ---- Isolator ----
    /** EU per tick. */
    public static final int ISOLATE_EU = 64;
    /** Ticks per batch. */
    public static final int ISOLATE_TICKS = 600;

    // ---- Cloning Station ----
    /** Broth in the batch that lifts the vial's cells. */
    public static final int CLONE_BROTH = 250;
    /** EU per tick. */
    public static final int CLONE_EU = 64;
    /**
     * At 64 EU/t this is 40 s and 51,200 EU per batch.
     */
    public static final int CLONE_TICKS = 800;
    /** EU per tick for a sterile run (30 x the normal draw). */
    public static final int CLONE_STERILE_EU = CLONE_EU * 30;

    // ---- Gene Sequencer ----
    /** Enzyme in the batch that cracks the cells open. */
    public static final int LYSIS_ENZYME = 250;
    /** EU per tick. */
    public static final int DNA_EU = 480;
    /**
     * At 480 EU/t, 600 ticks costs 288,000 EU.
     */
    public static final int DNA_TICKS = 600;
    /** Plasmid vectors in one pass. */
    public static final int VECTORS = 2;
    /** EU per tick for the vectors. */
    public static final int VECTOR_EU = 480;
    /**
     * Same cost as the DNA pass: 480 x 600 = 288,000 EU.
     */
    public static final int VECTOR_TICKS = 600;

    // ---- Gene Cutter ----
    /** Broth in the enzyme. */
    public static final int SPLICE_BROTH = 100;
    /**
     * At 1920 EU/t, 800 ticks costs 1,536,000 EU.
     */
    public static final int SPLICE_EU = 1920;
    public static final int SPLICE_TICKS = 800;

    // ---- Plasmid Inserter ----
    /** Broth in the batch that puts the plasmid into the cells. */
    public static final int INSERT_BROTH = 500;
    /**
     * 1920 x 1200 = 2,304,000 EU, one minute per batch.
     */
    public static final int INSERT_EU = 1920;
    public static final int INSERT_TICKS = 1200;

    // ---- Organoid Bioreactor ----
    /** Stem cells in. */
    public static final int ORGANOID_CELLS = 4;
    /** Medium it runs on. */
    public static final int ORGANOID_MEDIUM = 1000;
    /**
     * 1920 x 1200 = 2,304,000 EU per batch.
     */
    public static final int ORGANOID_EU = 1920;
    public static final int ORGANOID_TICKS = 1200;

    // ---- bench · Cellulolytic Culture (enzyme broth) ----
    /** Broth in the culture's enzyme broth. */
    public static final int FERMENTER_ENZYME_BROTH = 1000;
    /** Enzyme made from it. */
    public static final int FERMENTER_ENZYME = 500;
    /**
     * 30 x 400 = 12,000 EU per batch.
     */
    public static final int FERMENTER_ENZYME_EU = 30;
    public static final int FERMENTER_ENZYME_TICKS = 400;

    // ---- Biogas Fermenter ----
    /** Biomass in. */
    public static final int FERMENTER_BIOGAS_IN = 1000;
    /** Methane out. */
    public static final int FERMENTER_METHANE = 400;
    /** Carbon dioxide with it. */
    public static final int FERMENTER_CO2 = 200;
    /**
     * 16 x 400 = 6,400 EU per batch.
     */
    public static final int FERMENTER_BIOGAS_EU = 16;
    public static final int FERMENTER_BIOGAS_TICKS = 400;

    // ---- bench · Neural Stem Cells ----
    /** Nutrient broth in a batch. */
    public static final int STEM_BROTH = 1000;
    /** Cells made from it. */
    public static final int STEM_CELLS = 1;
    /**
     * 1920 x 1200 = 2,304,000 EU for one cell.
     */
    public static final int STEM_EU = 1920;
    public static final int STEM_TICKS = 1200;

    // ---- bench · the Algae Farm ----
    /** Items in one batch of pulp. */
    public static final int PULP_PER_BATCH = 8;
    /** Enzyme a batch costs. */
    public static final int PULP_ENZYME = 250;
    /** Biomass from it, mB. */
    public static final int PULP_BIOMASS = 1000;

    // ---- bench · the Bacterial Vat ----
    /** Broth feeding the enzyme crop. */
    public static final int VAT_ENZYME_BROTH = 500;
    /** Enzyme from it. */
    public static final int VAT_ENZYME = 750;
    /** Broth feeding the stem cell crop. */
    public static final int VAT_STEM_BROTH = 1000;
    /** Stem cells from it. */
    public static final int VAT_STEM_CELLS = 2;

    // ---- The whole neural chain ----
    /** Chance the cells revert, at every step that handles them. */
    public static final double REVERSION_CHANCE = 0.04;

    // ---- Mainframe · Neural Interface ----
    /** Organoids in the stack. */
    public static final int CHIP_ORGANOIDS = 1;
    /** CPUs in the stack. */
    public static final int CHIP_CPUS = 2;
    /** Gold Wire in the stack. */
    public static final int CHIP_GOLD_WIRE = 16;
    /** Transistors in the stack. */
    public static final int CHIP_TRANSISTORS = 8;
    /** Nutrient Broth it is grown in, mB. */
    public static final int CHIP_MEDIUM = 250;
    /** Interfaces the stack makes. */
    public static final int CHIPS_MADE = 2;
    /**
     * 1920 x 4 = 7680 EU/t; over 600 ticks that is 4,608,000 EU for two interfaces.
     */
    public static final int CHIP_EU = 1920 * 4;
    public static final int CHIP_TICKS = 600;
}
