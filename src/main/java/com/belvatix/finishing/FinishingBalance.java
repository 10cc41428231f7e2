/*
 * Holds fixed int tuning values as compile-time constants behind a private constructor; Java
 * inlines such constants into callers, so editing one requires recompiling the classes that use
 * it.
 */
package com.belvatix.finishing;

public final class FinishingBalance {
    public static final int ROAST_OXYGEN = 500;
    public static final int ROAST_TICKS = 120;
    public static final int ROAST_EU = 24;
    public static final int CINNABAR_MERCURY = 500;
    public static final int SEA_WATER_PER_SALT = 1000;
    public static final int SPONGE_WATER = 1000;
    public static final int CREOSOTE_PER_PLANK = 100;
    public static final int AIR_PER_DIOXIDE = 4000;
    public static final int ARC_TICKS = 200;
    public static final int ARC_EU = 480;

    private FinishingBalance() {
    }
}
