package com.belvatix.tool;

/**
 * The numbers of touching up an edge with a File, in one place: how long a stroke takes, what it costs the
 * file, what it buys the tool, and how much of the tool's cap each stroke takes.
 */
public final class FilingBalance {

    private FilingBalance() {}

    /** Ticks per stroke: two strokes per second. */
    public static final int STROKE_TICKS = 10;

    /** The use duration of a file hold, in ticks. */
    public static final int USE_TICKS = 72000;

    /** Each stroke repairs this percentage of the tool's base maximum durability. */
    public static final int REPAIR_PERCENT = 2;

    /** What one stroke costs the file. */
    public static final int FILE_DAMAGE_PER_STROKE = 1;

    /** The maximum shrinks by this much per stroke, as permille of the base cap. */
    public static final int WEAR_PERMILLE_PER_STROKE = 1;

    /** The share of the base cap the maximum can fall to, never further. */
    public static final int MIN_MAX_PERCENT = 50;

    /** The most strokes a tool's ledger can hold: the same floor, in strokes. */
    public static final int MAX_WEAR_STROKES = 500;

    /** The hardness of the Pocket Toolkit as a file. */
    public static final int POCKET_TOOLKIT_HARDNESS = 3;

    /** The tier of a tool whose material cannot be read: iron-grade. */
    public static final int DEFAULT_TOOL_TIER = 2;

    /** The tier of tools repaired with diamonds. */
    public static final int DIAMOND_TIER = 3;

    /** The tier of tools repaired with netherite ingots. */
    public static final int NETHERITE_TIER = 4;
}
