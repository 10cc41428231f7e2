package com.belvatix.ruins;

/**
 * Tuning values for the bedrock veins and the bedrock drill.
 */
public final class RuinsBalance {
    /** Vein grid size. */
    public static final int GRID = 8;
    /** One vein per {@code ONE_IN} grid cells. */
    public static final int ONE_IN = 4;
    /** The vein's radius in blocks: a {@code (2r+1)}-wide patch. */
    public static final int FIELD = 3;

    /** Ticks between drill cycles. */
    public static final int DRILL_INTERVAL = 100;
    /** Power the drill draws per tick. */
    public static final int DRILL_EU_PER_TICK = 512;
    /** Lubricant used per cycle. */
    public static final int DRILL_LUBRICANT = 25;
    /** Bedrock ore credits granted per cycle. */
    public static final int DRILL_ORES = 1;

    /**
     * Holds constants only. FIELD 3 gives a 7 by 7 patch, and one 100-tick cycle at 512 EU per
     * tick draws 51,200 EU.
     */
    private RuinsBalance() {}
}
