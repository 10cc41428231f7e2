package com.belvatix.ruins;

import java.util.Locale;

/**
 * The overworld Ferrant ruin variants, each with its structure name, its size in blocks, how deep
 * it sinks and how it is placed.
 */
public enum RuinTheme {
    /**
     * The arguments are the structure name, size X, Y and Z, then sink, then placement. For
     * example, the desert depot is 15 by 9 by 11 and sits 3 blocks down.
     */
    DESERT_DEPOT("ferrant_desert_depot", 15, 9, 11, 3, Placement.LAND),
    JUNGLE_RELAY("ferrant_jungle_relay", 11, 20, 11, 0, Placement.LAND),
    TIMBER_CAMP("ferrant_timber_camp", 13, 10, 11, 3, Placement.LAND),
    PUMP_HOUSE("ferrant_pump_house", 11, 11, 11, 0, Placement.STILTS),
    MINING_CAMP("ferrant_mining_camp", 15, 12, 13, 6, Placement.LAND),
    OBSERVATORY("ferrant_observatory", 11, 15, 11, 0, Placement.SLOPE),
    COASTAL_WRECK("ferrant_coastal_wreck", 15, 12, 13, 0, Placement.SHORE);

    /** Where one theme wants its floor. */
    public enum Placement {
        LAND,
        SLOPE,
        STILTS,
        SHORE,
    }

    public final String structure;
    public final int sizeX;
    public final int sizeY;
    public final int sizeZ;
    /** Blocks the structure sits below the surface. */
    public final int sink;
    public final Placement placement;

    RuinTheme(String structure, int sizeX, int sizeY, int sizeZ, int sink, Placement placement) {
        this.structure = structure;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.sink = sink;
        this.placement = placement;
    }

    /** Serialized form: the lower-case constant name. */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * This reverses serializedName. An unknown name throws IllegalArgumentException from valueOf.
     * Locale.ROOT keeps case mapping independent of the system locale.
     */
    public static RuinTheme byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** The loot table name, the same as the structure name. */
    public String lootTable() {
        return structure;
    }
}
