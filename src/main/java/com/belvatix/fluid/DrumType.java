/*
 * Lists the drum tiers, each a fixed row of block id, display name, material id, capacity and
 * color, stored in public final fields.
 */
package com.belvatix.fluid;

public enum DrumType {
    /**
     * Capacity doubles at each tier, from 16000 for BRONZE to 4096000 for NAQUADAH, which is well
     * inside int range.
     */
    BRONZE("bronze_drum", "Bronze Drum", "bronze", 16000, 0xFF9020),
    STEEL("steel_drum", "Steel Drum", "steel", 32000, 0x808080),
    ALUMINIUM("aluminium_drum", "Aluminium Drum", "aluminium", 64000, 0x80c8f0),
    STAINLESS_STEEL("stainless_steel_drum", "Stainless Steel Drum", "stainless_steel", 128000, 0xc8c8dc),
    TITANIUM("titanium_drum", "Titanium Drum", "titanium", 256000, 0xdca0f0),
    TUNGSTENSTEEL("tungstensteel_drum", "Tungstensteel Drum", "tungstensteel", 512000, 0x646478),
    IRIDIUM("iridium_drum", "Iridium Drum", "iridium", 1024000, 0xe8e6f2),
    OSMIUM("osmium_drum", "Osmium Drum", "osmium", 2048000, 0x5a6eb4),
    NAQUADAH("naquadah_drum", "Naquadah Drum", "naquadah", 4096000, 0x283220);

    /**
     * On every row, blockId equals materialId plus _drum, but both are written out by hand, so
     * editing one does not update the other.
     */
    public final String blockId;
    public final String displayName;
    public final String materialId;
    public final int capacity;
    public final int color;

    DrumType(String blockId, String displayName, String materialId, int capacity, int color) {
        this.blockId = blockId;
        this.displayName = displayName;
        this.materialId = materialId;
        this.capacity = capacity;
        this.color = color;
    }
}
