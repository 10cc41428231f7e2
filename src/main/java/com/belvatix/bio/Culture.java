package com.belvatix.bio;

import com.belvatix.fluid.FluidKind;

import java.util.List;

/**
 * One of the strains the Bacterial Vat grows.
 */
public enum Culture {
    /** Biomass to ethanol. */
    YEAST("yeast_culture", "Yeast Culture", FluidKind.BIOMASS, 1000,
            List.of(new FluidMade(FluidKind.ETHANOL, 800), new FluidMade(FluidKind.CARBON_DIOXIDE, 200)), 0,
            "Ferments biomass into ethanol (and carbon dioxide) in a Bacterial Vat"),
    /** Biomass to methane. */
    METHANOGEN("methanogen_culture", "Methanogen Culture", FluidKind.BIOMASS, 1000,
            List.of(new FluidMade(FluidKind.METHANE, 600), new FluidMade(FluidKind.CARBON_DIOXIDE, 400)), 0,
            "Digests biomass into methane (and carbon dioxide) in a Bacterial Vat"),
    /** Converts biomass into ammonia and fertiliser. */
    NITROGEN_FIXING("nitrogen_fixing_culture", "Nitrogen-Fixing Culture", FluidKind.BIOMASS, 500,
            List.of(new FluidMade(FluidKind.AMMONIA, 250)), 2,
            "Fixes nitrogen into ammonia and Fertilizer from biomass in a Bacterial Vat"),

    /** The enzyme maker. */
    CELLULOLYTIC("cellulolytic_culture", "Cellulolytic Culture", FluidKind.NUTRIENT_BROTH, 500,
            List.of(new FluidMade(FluidKind.ENZYME_SOLUTION, 750)), 0, "Makes enzyme solution from nutrient broth"),
    /** Grows neural stem cells. */
    NEURAL_STEM("neural_stem_culture", "Neural Stem Culture", FluidKind.NUTRIENT_BROTH, 1000, List.of(), 0,
            "Grows Neural Stem Cells from nutrient broth", "neural_stem_cells", 2, YEAST);

    /**
     * Registry name of the culture's item and suffix of its JEI lang key, so it must be unique
     * across constants.
     */
    public final String id;
    public final String displayName;
    /** The fluid it feeds on. */
    public final FluidKind nutrient;
    public final int nutrientAmount;
    /**
     * Empty for NEURAL_STEM, which grows an item instead of fluids.
     */
    public final List<FluidMade> fluids;
    /**
     * Nonzero only for NITROGEN_FIXING, which sets it to 2.
     */
    public final int fertilizer;

    /** Short description of what it does. */
    public final String hint;

    /** Id of the item it grows, or null. */
    public final String madeItem;
    /**
     * 0 whenever madeItem is null.
     */
    public final int madeCount;
    /** The culture it derives from, or null. */
    public final Culture parent;

    /**
     * For cultures that make only fluids: no item, count 0 and no parent.
     */
    Culture(String id, String displayName, FluidKind nutrient, int nutrientAmount,
            List<FluidMade> fluids, int fertilizer, String hint) {
        this(id, displayName, nutrient, nutrientAmount, fluids, fertilizer, hint, null, 0, null);
    }

    /**
     * A parent must be declared above the culture that names it, or the forward reference will not
     * compile. Declaration order also sets item registration, JEI line and creative tab order.
     */
    Culture(String id, String displayName, FluidKind nutrient, int nutrientAmount,
            List<FluidMade> fluids, int fertilizer, String hint, String madeItem, int madeCount, Culture parent) {
        this.id = id;
        this.displayName = displayName;
        this.nutrient = nutrient;
        this.nutrientAmount = nutrientAmount;
        this.fluids = fluids;
        this.fertilizer = fertilizer;
        this.hint = hint;
        this.madeItem = madeItem;
        this.madeCount = madeCount;
        this.parent = parent;
    }

    /**
     * One output fluid and its amount per run.
     */
    public record FluidMade(FluidKind kind, int amount) {
    }
}
