package com.belvatix.chem;

/**
 * The balance numbers of the EUV lithography line, the isotope pellets, the
 * curium run and the nanotube yarn.
 */
public final class AdvancedChemBalance {

    /** Resist the EUV line uses per run. */
    public static final int EUV_RESIST_MB = 250;

    public static final int EUV_TICKS = 300;

    /** What an EUV exposure runs on at the least. */
    public static final int EUV_MIN_EU = 7_680;

    /** Multiplier on the grade advantage of an EUV run. */
    public static final int EUV_YIELD_FACTOR = 2;

    /** Heat a pellet gives its generator while it lives. */
    public static final int AMERICIUM_PELLET_EU = 24;
    /** 2 hours. */
    public static final int AMERICIUM_PELLET_TICKS = 2 * 60 * 60 * 20;
    public static final int CURIUM_PELLET_EU = 96;
    /** 30 minutes. */
    public static final int CURIUM_PELLET_TICKS = 30 * 60 * 20;
    public static final int PELLET_DUSTS = 4;

    public static final int CURIUM_AMERICIUM = 2;
    public static final int CURIUM_MIN_MEV = 400;
    public static final int CURIUM_MAX_MEV = 560;
    public static final int CURIUM_TICKS = 400;
    public static final int CURIUM_EU = 7_680;

    /** Nanotubes a Wiremill spins into one yarn. */
    public static final int NANOTUBES_PER_YARN = 2;

    /**
     * The yield of an EUV run: how many times the minimum grade's yield the
     * grade gives, times the EUV factor.
     */
    public static int euvYield(int gradeYield, int minGradeYield) {
        // Divides before it multiplies, so the ratio is floored first: a grade yield of 6 over a
        // minimum of 4 gives 1 × 2 = 2, not 3. A minimum grade yield of 0 throws
        // ArithmeticException.
        return gradeYield / minGradeYield * EUV_YIELD_FACTOR;
    }

    /** A line takes what it is given, never less than the exposure's floor. */
    public static int euvEuPerTick(int engraverEuPerTick) {
        // An engraver at 2,048 EU/t runs the line at 7,680, while one at 30,720 keeps its own
        // 30,720.
        return Math.max(EUV_MIN_EU, engraverEuPerTick);
    }

    private AdvancedChemBalance() {
    }
}
