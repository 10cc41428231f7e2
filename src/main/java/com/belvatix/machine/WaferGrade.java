package com.belvatix.machine;

/**
 * Wafer grades: each names its boule and wafer items, the dopant material
 * it needs ({@code null} for plain {@link #SILICON}), the required
 * {@link #heat}, the {@link #yield} and the item tint.
 */
public enum WaferGrade {
    /**
     * Only SILICON has no dopant and zero heat. Yield doubles with each grade: 1, 2, 4, 8.
     */
    SILICON      ("silicon",        "Silicon",        null,                    0, 1, 0x7C8AAC),
    PHOSPHORUS   ("phosphorus_doped","Phosphorus-Doped","tricalcium_phosphate", 2700, 2, 0x8C9A6C),
    NAQUADAH     ("naquadah_doped", "Naquadah-Doped", "naquadah",            5000, 4, 0x4A7A5C),
    STELLARITE   ("stellarite_doped","Stellarite-Doped","stellarite",         7200, 8, 0xB89A58);

    /**
     * Prefix of the item ids. For example, "naquadah_doped" gives "naquadah_doped_boule" and
     * "naquadah_doped_wafer".
     */
    public final String id;
    /** English name of the grade. */
    public final String displayName;
    /** Dopant material id; {@code null} undoped. */
    public final String dopant;
    /** Required heat. */
    public final int heat;
    /** Wafer yield. */
    public final int yield;
    /** Item tint (RGB). */
    public final int color;

    WaferGrade(String id, String displayName, String dopant, int heat, int yield, int color) {
        this.id = id; this.displayName = displayName; this.dopant = dopant; this.heat = heat; this.yield = yield; this.color = color;
    }

    public String bouleId() { return id + "_boule"; }
    public String waferId() { return id + "_wafer"; }
}
