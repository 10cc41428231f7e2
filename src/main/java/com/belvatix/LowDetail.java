package com.belvatix;

import java.util.function.BooleanSupplier;

/**
 * Whether expensive visual effects are disabled for this player.
 */
public final class LowDetail {
    /**
     * Replaceable source of the low-detail flag. Defaults to off, so without anything installed
     * everything is drawn in full.
     */
    public static volatile BooleanSupplier active = () -> false;

    /** True when the machine renderers should stop. */
    public static boolean on() {
        // The volatile field is read on every call, so a supplier swapped in on another thread
        // takes effect on the next check.
        return active.getAsBoolean();
    }

    /** The view distance to use: halved while low detail is on. */
    public static int viewDistance() {
        // 32 normally, 16 with low detail on.
        return on() ? 16 : 32;
    }

    private LowDetail() {}
}
