/*
 * Defines the two multi-room ruin sites, each with a structure id, an area and its own footing.
 * serializedName and byName convert between a constant and its lowercase name.
 */
package com.belvatix.ruins;

import java.util.Locale;

/** The two multi-room ruin sites, one in the nether and one in the end. */
public enum RuinSite {
    NETHER_FOUNDRY("ferrant_foundry", RuinArea.NETHER, Footing.CAVERN_FLOOR),
    STAR_RELAY("ferrant_star_relay", RuinArea.END, Footing.OUTER_ISLAND);

    public static final int OUTER_DISTANCE = 1_000;

    /**
     * This nested Footing is separate from RuinKind.Footing, and the constants above refer to this
     * one.
     */
    public enum Footing { CAVERN_FLOOR, OUTER_ISLAND }

    public final String structure;
    public final RuinArea area;
    public final Footing footing;

    RuinSite(String structure, RuinArea area, Footing footing) {
        this.structure = structure;
        this.area = area;
        this.footing = footing;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reverses serializedName. An unknown name throws IllegalArgumentException.
     */
    public static RuinSite byName(String name) {
        return RuinSite.valueOf(name.toUpperCase(Locale.ROOT));
    }
}
