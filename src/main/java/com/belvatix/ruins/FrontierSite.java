package com.belvatix.ruins;

import java.util.Locale;

/**
 * The site types a frontier world can hold. The id is the last part of the structure id
 * (ferrant_&lt;adjective&gt;_&lt;id&gt;).
 */
public enum FrontierSite {
    // sink lowers the surface piece that many blocks into the ground.
    LANDING ("landing_site",      15, 12, 15, 1, 3),
    OUTPOST ("outpost",           17, 10, 17, 7, 3),
    WORKS   ("mining_works",      17, 16, 17, 6, 3),
    RESEARCH("research_station",  15, 13, 15, 1, 2),
    // Only on worlds with complex set (see FrontierWorld.sites); adds the underground levels.
    COMPLEX ("complex",           19, 14, 19, 0, 2);

    public final String id;
    public final int sizeX, sizeY, sizeZ;
    public final int sink;
    /** Selection weight among the sites present on a world. */
    public final int weight;

    /**
     * Sizes give the surface piece's extent in blocks. For the complex, the 19 on X and Z also
     * places the underground hub 9 blocks in.
     */
    FrontierSite(String id, int sizeX, int sizeY, int sizeZ, int sink, int weight) {
        this.id = id;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.sink = sink;
        this.weight = weight;
    }

    /**
     * Uses the constant name, not id: WORKS serializes as "works" although its id is
     * "mining_works".
     */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name.
     */
    public static FrontierSite byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
