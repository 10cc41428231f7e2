package com.belvatix.machine;

/**
 * Limescale: builds up in a boiler from plain water and, for solar boilers, every tick; at
 * {@link #MAX} it cuts steam output to a third (see {@link #steam}).
 */
public final class BoilerScale {
    public static final int MAX = 1_000_000;

    /** Scale added per mB of plain water used. */
    public static final int PER_PLAIN_MB = 10;

    /** Damage a hammer takes per use on the scale. */
    public static final int HAMMER_DAMAGE = 8;

    /** Scale a solar boiler adds per tick. */
    public static final int SOLAR_PER_TICK = 8;

    /** The scale added this tick. */
    public static int added(boolean plainWater, int waterUsed, boolean solar) {
        return (plainWater ? waterUsed * PER_PLAIN_MB : 0) + (solar ? SOLAR_PER_TICK : 0);
    }

    /** New scale: old plus additions, capping at {@link #MAX}. */
    public static int grow(int scale, int added) {
        // Adding in long keeps a sum past Integer.MAX_VALUE from wrapping negative before the cap.
        return (int) Math.min((long) MAX, (long) scale + added);
    }

    /** The steam left after scale, never below 1 while any is made. */
    public static int steam(int steam, int scale) {
        if (steam <= 0 || scale <= 0) return steam;
        // The factor falls linearly to a third at MAX: 30 steam at half scale gives 30 * 2/3 = 20.
        return Math.max(1, (int) Math.round(steam * (1 - 2.0 / 3 * scale / MAX)));
    }

    public static int percent(int scale) {
        // In long, because 100 * scale overflows int once scale passes about 21 million.
        return (int) (100L * scale / MAX);
    }

    /** The output rate left after scale, 100 down to 33. */
    public static int outputPercent(int scale) {
        // Gives 100 at no scale and 33 at MAX.
        return (int) Math.round(100 * (1 - 2.0 / 3 * scale / MAX));
    }

    private BoilerScale() {}
}
