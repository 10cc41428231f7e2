package com.belvatix.nature;

import java.util.List;

/**
 * Wild tree species, each with its registry id, display name and biome filters.
 */
public enum WildTree {
    /**
     * The id is the prefix for every registry name of the species. For example, "pitchpine" gives
     * "pitchpine_log".
     */
    PITCHPINE("pitchpine", "Pitchpine", List.of("#minecraft:is_taiga", "#c:is_snowy")),
    SHOREPALM("shorepalm", "Shorepalm", List.of("#minecraft:is_beach")),
    TANWOOD("tanwood", "Tanwood", List.of("#minecraft:is_jungle"));

    public final String id;
    public final String displayName;
    /** Biome tag filters this species is associated with. */
    public final List<String> biomes;

    WildTree(String id, String displayName, List<String> biomes) {
        this.id = id;
        this.displayName = displayName;
        this.biomes = biomes;
    }

    /**
     * The block is registered under this name, so changing the suffix renames it.
     */
    public String log() {
        return id + "_log";
    }

    public String planks() {
        return id + "_planks";
    }

    public String leaves() {
        return id + "_leaves";
    }

    public String sapling() {
        return id + "_sapling";
    }

    /** Whether this species' log weeps resin; only Pitchpine does. */
    public boolean weeps() {
        return this == PITCHPINE;
    }
}
