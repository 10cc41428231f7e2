package com.belvatix.logistics;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;

/**
 * The Logistics tiers: voltage tier, buffer size, filter count, items per move and ticks
 * between moves.
 */
public enum LogisticsKind {
    /** Pushes items out the front, accepting only what passes its filters. */
    TYPE_FILTER(VoltageTier.LV, 9, 9, 16, 10),
    /** Sends each item out the side matching its filter slot, the rest out the front. */
    SORTER(VoltageTier.MV, 9, 6, 32, 10),
    /** Tops an outside inventory up to a target amount without ever draining it. */
    REGULATOR(VoltageTier.MV, 9, 9, 32, 10),
    /** Pulls matching items in from behind it and pushes them out the front. */
    RETRIEVER(VoltageTier.HV, 9, 9, 64, 10),
    /** A big buffer with no filters at all. */
    SUPER_BUFFER(VoltageTier.HV, 27, 0, 128, 4);

    public final VoltageTier tier;
    /** Buffer slots. */
    public final int buffer;
    /** Ghost filter slots. */
    public final int filters;
    /** Most items moved in one move. */
    public final int perMove;
    /** Ticks between moves. */
    public final int interval;

    /**
     * Arguments are tier, buffer, filters, perMove, interval. Constant order matters because the
     * ordinal is what the block sends to the client menu.
     */
    LogisticsKind(VoltageTier tier, int buffer, int filters, int perMove, int interval) {
        this.tier = tier;
        this.buffer = buffer;
        this.filters = filters;
        this.perMove = perMove;
        this.interval = interval;
    }

    /** "type_filter" - used in translation keys. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Items per second this tier can move at steady state - moved at most {@link #perMove} items. */
    public int itemsPerSecond() {
        // At 20 ticks per second with integer division, TYPE_FILTER gives 16 * 20 / 10 = 32 and
        // SUPER_BUFFER gives 128 * 20 / 4 = 640.
        return perMove * 20 / interval;
    }

    /** Whether the tier has filters, and so a tag mode. */
    public boolean tagMode() {
        // False only for SUPER_BUFFER, whose tag toggle is then ignored.
        return filters > 0;
    }

    public boolean invertible() {
        // Only the type filter can invert; toggle ignores bit 2 for every other kind.
        return this == TYPE_FILTER;
    }
}
