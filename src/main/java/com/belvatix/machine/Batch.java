package com.belvatix.machine;

/**
 * Batch processing: a recipe faster than {@link #BATCH_TICKS} runs several times at once, so one
 * job fills about a full batch interval.
 */
public final class Batch {
    /** The ticks a batch aims to fill. */
    public static final int BATCH_TICKS = 128;

    /** The most runs one batch may hold. */
    public static final int MAX_RUNS = 16;

    /** How many runs a recipe of {@code singleTicks} is worth: one batch's ticks, rounded up to whole
     *  runs, capped by the input available and {@link #MAX_RUNS}, and never below one. */
    public static int runs(int singleTicks, int available) {
        // Non-positive ticks return early, which keeps the division below from dividing by zero.
        if (singleTicks <= 0 || singleTicks >= BATCH_TICKS) return 1;
        // Ceiling division: a 30-tick recipe gives (128 + 29) / 30 = 5 runs, 150 ticks in all.
        int wanted = (BATCH_TICKS + singleTicks - 1) / singleTicks;
        // With no input available the result is still 1.
        return Math.max(1, Math.min(MAX_RUNS, Math.min(wanted, available)));
    }

    private Batch() {}
}
