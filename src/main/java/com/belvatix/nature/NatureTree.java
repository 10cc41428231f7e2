package com.belvatix.nature;

import java.util.List;

/**
 * The natural tree species, with the ids of their log, planks, leaves, sapling and
 * (where they bear one) fruit.
 */
public enum NatureTree {
    /**
     * Entries starting with '#' name biome tags. The "c:" ones are common tags and the
     * "minecraft:" ones are vanilla tags.
     */
    SUGARWOOD("sugarwood", "Sugarwood", List.of("#minecraft:is_forest", "#minecraft:is_taiga")),
    MIREWILLOW("mirewillow", "Mirewillow", List.of("#c:is_swamp", "#minecraft:is_river")),
    PEPPERBARK("pepperbark", "Pepperbark", List.of("#minecraft:is_jungle", "#minecraft:is_savanna")),
    AMBERPEAR("amberpear", "Amberpear", List.of("#minecraft:is_forest", "#c:is_plains")),
    BLUSHFIG("blushfig", "Blushfig", List.of("#minecraft:is_jungle", "#minecraft:is_savanna"));

    public final String id;
    public final String displayName;

    /** Biome tags this tree type grows in. */
    public final List<String> biomes;

    NatureTree(String id, String displayName, List<String> biomes) {
        this.id = id;
        this.displayName = displayName;
        this.biomes = biomes;
    }

    /**
     * Block ids are built by suffixing the species id; for example, SUGARWOOD gives
     * "sugarwood_log".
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

    /** The species' fruit id, or null if it bears none. */
    public String fruit() {
        // Only AMBERPEAR and BLUSHFIG bear fruit, and their fruit id equals the species id.
        // Callers must handle null for every other species.
        return switch (this) {
            case AMBERPEAR -> "amberpear";
            case BLUSHFIG -> "blushfig";
            default -> null;
        };
    }

    public String sapling() {
        return id + "_sapling";
    }
}
