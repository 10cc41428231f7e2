/*
 * Lists the three plain crate tiers, each with a registry id, a display name and a row count.
 */
package com.belvatix.storage;

/** The plain crate tiers, by row count. */
public enum CrateTier {
    WOODEN("wooden_crate", "Wooden Crate", 3),
    BRONZE("bronze_crate", "Bronze Crate", 6),
    STEEL("steel_crate", "Steel Crate", 9);

    public final String id;
    public final String displayName;
    public final int rows;

    CrateTier(String id, String displayName, int rows) {
        this.id = id;
        this.displayName = displayName;
        this.rows = rows;
    }

    /**
     * Nine slots per row, so wooden gives 27, bronze 54 and steel 81.
     */
    public int slots() {
        return rows * 9;
    }
}
