package com.belvatix.lib.util;

/**
 * Coalesces bursts of change notifications into at most one flush per interval.
 * <p>
 * {@link #force} bypasses the throttle for the next flush.
 */
public final class SyncThrottle {

    private final int interval;
    /**
     * Half of MIN_VALUE, so gameTime - last neither overflows nor goes negative, and the first
     * due() always passes.
     */
    private long last = Long.MIN_VALUE / 2;
    private boolean dirty;
    private boolean forced;

    /** @param interval the minimum spacing between flushes, in ticks */
    public SyncThrottle(int interval) {
        if (interval < 1) throw new IllegalArgumentException("interval < 1");
        this.interval = interval;
    }

    /** A change is pending; send on the next due tick. */
    public void markDirty() {
        dirty = true;
    }

    /** A change is pending and must be sent now, throttle be damned. */
    public void force() {
        dirty = true;
        forced = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Whether to flush this tick. Always for forced changes, on the interval otherwise. */
    public boolean due(long gameTime) {
        if (!dirty) return false;
        // With interval 20 and last 100, tick 119 returns false and 120 returns true. The dirty
        // flag stays set until then.
        if (!forced && gameTime - last < interval) return false;
        dirty = false;
        forced = false;
        last = gameTime;
        return true;
    }
}
