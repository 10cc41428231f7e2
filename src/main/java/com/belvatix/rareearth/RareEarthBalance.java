package com.belvatix.rareearth;

/**
 * The numbers of the monazite and bastnasite routes.
 */
public final class RareEarthBalance {

    private RareEarthBalance() {
    }

    /** Every station parallels four recipes at once. */
    public static final int PARALLEL = 4;

    // Digestion.
    public static final int DIGEST_ACID = 1_000;
    /**
     * These heats, and CRACK_HEAT, are printed on the controllers' info page.
     */
    public static final int MONAZITE_HEAT = 2_400;
    public static final int BASTNASITE_HEAT = 1_500;
    /** Hydrofluoric acid from a bastnasite digestion, in millibuckets. */
    public static final int BASTNASITE_HF = 250;
    public static final int DIGEST_TICKS = 300;
    public static final int DIGEST_EU = 480;

    // Leaching.
    public static final int LEACH_WATER = 1_000;
    public static final int MONAZITE_THORIUM = 2;
    public static final int LEACH_TICKS = 200;
    public static final int LEACH_EU = 480;

    // Precipitation.
    public static final int PRECIPITATE_AMMONIA = 500;
    public static final int PRECIPITATE_TICKS = 160;
    public static final int PRECIPITATE_EU = 480;

    // Filtration.
    public static final int FILTER_TICKS = 160;
    public static final int FILTER_EU = 480;

    // Cracking.
    public static final int CRACK_HEAT = 1_200;
    public static final int CRACK_ACID = 400;
    public static final int CRACK_AMMONIA = 400;
    public static final int CRACK_TICKS = 200;
    public static final int CRACK_EU = 480;

    // Dissolution in nitric acid.
    public static final int NITRIC_PER_HYDROXIDE = 1_000;

    // Extraction in the Cascade.
    public static final int EXTRACT_FEED = 1_000;
    public static final int EXTRACTANT_PER_RUN = 100;
    public static final int LIGHT_RAFFINATE = 500;
    public static final int LOADED_EXTRACTANT = 600;
    public static final int STRIP_FEED = 1_000;
    public static final int MIDDLE_STRIP = 400;
    public static final int HEAVY_STRIP = 400;
    public static final int EXTRACTANT_BACK = 150;
    public static final int EXTRACT_TICKS = 240;
    public static final int EXTRACT_EU = 1_920;

    // Calcination and reduction: the strips dried to oxides, the oxides reduced to dusts.
    public static final int CALCINE_FEED = 500;
    public static final int CALCINE_DIOXIDE = 250;
    public static final int CALCINE_TICKS = 200;
    public static final int CALCINE_EU = 480;

    public static final int REDUCE_OXIDES = 2;
    public static final int REDUCE_OXYGEN = 500;
    public static final float EUROPIUM_CHANCE = 0.5F;
    public static final float HEAVY_GADOLINIUM_CHANCE = 0.5F;
    public static final int REDUCE_TICKS = 300;
    public static final int REDUCE_EU = 1_920;

    // Making the extractant.
    public static final int EXTRACTANT_MADE = 1_000;
    public static final int EXTRACTANT_ETHANOL = 2_000;

    /** Dusts per ore of the older route, shown beside {@link #dustsPerOre()}. */
    public static final double OLD_ROUTE_DUSTS_PER_ORE = 1.03;

    /** Dusts per ore of this route, as shown on the info page. */
    public static double dustsPerOre() {
        double oxidesPerHydroxide = 1.0;
        double stripsPerHydroxide = 0.6;
        // With the values here, 0.6 * 400 / 500 = 0.48. The same gives 0.48 for heavy.
        double middle = stripsPerHydroxide * MIDDLE_STRIP / CALCINE_FEED;
        double heavy = stripsPerHydroxide * HEAVY_STRIP / CALCINE_FEED;
        // (3.0 + 0.48 * 2.5 + 0.48 * 1.5) / 2.0 = 4.92 / 2.0 = 2.46. The page prints this as
        // "2.5", and changing MIDDLE_STRIP, HEAVY_STRIP or CALCINE_FEED moves it.
        return (oxidesPerHydroxide * 3.0 + middle * 2.5 + heavy * 1.5) / 2.0;
    }
}
