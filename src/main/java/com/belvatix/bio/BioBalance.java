package com.belvatix.bio;

/** Tuning numbers for the bio machines. */
public final class BioBalance {
    /* Algae farm. */
    /** Algae cycle length in ticks. */
    public static final int ALGAE_CYCLE = 20 * 20;
    /** Algae farm EU drawn per tick. */
    public static final int ALGAE_EU = 96;
    /** Water the farm drinks per cycle. */
    public static final int ALGAE_WATER = 1000;
    /** Algae yielded without sunlight. */
    public static final int ALGAE_DARK = 4;
    /** Algae yielded under the sun. */
    public static final int ALGAE_SUNLIT = 8;

    /* Bacterial vat. */
    /** Vat cycle length in ticks. */
    public static final int VAT_CYCLE = 15 * 20;
    /** Vat EU drawn per tick. */
    public static final int VAT_EU = 480;
    /** Cycles before a culture item is used up. */
    public static final int CULTURE_CYCLES = 16;

    public static final int NITROGEN_FERTILIZER = 2;

    public static final int ALGAE_BIOMASS = 150;

    public static final int ALGAE_SEED_OIL = 40;

    /**
     * Holds constants only and is never instantiated.
     */
    private BioBalance() {
    }
}
