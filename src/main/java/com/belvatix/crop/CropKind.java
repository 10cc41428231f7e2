package com.belvatix.crop;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * Every plant the crop system knows &mdash; vanilla crops, resource plants
 * and belvatix's own crops. All per-plant data sits here, so a new plant
 * is one new constant.
 *
 * <p>{@code metal} marks the resource plants, whose harvest is tied to that
 * metal.
 *
 * <p>{@code plantColor}/{@code fruitColor} tint the plant art, and
 * {@code shape} picks its silhouette ({@code generic}, {@code leafy},
 * {@code vine} or {@code flower}).
 */
public enum CropKind {
    /**
     * NONE marks an empty tile and is the fallback of byId.
     */
    NONE("", null, null, "generic", 0x000000, 0x000000),
    WEED("Weed", null, null, "generic", 0x6E7A3A, 0x000000),
    WHEAT("Wheat", null, "minecraft:wheat_seeds", "generic", 0xD8BE5A, 0x000000),
    CARROT("Carrot", null, "minecraft:carrot", "leafy", 0x4E9A2E, 0x000000),
    POTATO("Potato", null, "minecraft:potato", "leafy", 0x5E8E36, 0x000000),
    BEETROOT("Beetroot", null, "minecraft:beetroot_seeds", "leafy", 0x7A8A3A, 0x000000),

    // --- resource plants ---
    FERROFERN("Ferrofern", "iron", null, "generic", 0x7E8C6A, 0x000000),
    COPPERVINE("Coppervine", "copper", null, "vine", 0x6E9A4A, 0x000000),
    TINSEDGE("Tinsedge", "tin", null, "generic", 0x8AA08A, 0x000000),
    LEADLEAF("Leadleaf", "lead", null, "generic", 0x5E6A6E, 0x000000),
    SILVERSTALK("Silverstalk", "silver", null, "generic", 0xA8B4A8, 0x000000),
    GOLDBLOOM("Goldbloom", "gold", null, "flower", 0x6A9A3A, 0xF0C830),
    REDLICHEN("Redlichen", "redstone", null, "generic", 0x7A4A3A, 0x000000),

    // --- belvatix's own crops ---
    COTTON("Cotton", null, "belvatix:cotton_seeds", "flower", 0x5E8A3E, 0xF4F2EC),
    FLAX("Flax", null, "belvatix:flax_seeds", "flower", 0x6A9A4A, 0x6A8AE0),
    HEMP("Hemp", null, "belvatix:hemp_seeds", "leafy", 0x4A7A30, 0x000000),
    COFFEE("Coffee", null, "belvatix:coffee_cherries", "flower", 0x3E6A2E, 0xB02A1E);

    /** The top growth stage (0..3). */
    public static final int MAX_AGE = 3;

    /** The plant's display name. */
    public final String displayName;

    /** The metal of a resource plant, or null for ordinary crops. */
    public final @Nullable String metal;

    /**
     * The item id of the plant's seed as a namespaced string. It is null for WEED and the resource
     * plants.
     */
    public final @Nullable String seed;

    /**
     * One of the four silhouettes named above.
     */
    public final String shape;

    /**
     * Colours are packed 0xRRGGBB values.
     */
    public final int plantColor;

    public final int fruitColor;

    CropKind(String displayName, @Nullable String metal, @Nullable String seed, String shape, int plantColor,
            int fruitColor) {
        this.displayName = displayName;
        this.metal = metal;
        this.seed = seed;
        this.shape = shape;
        this.plantColor = plantColor;
        this.fruitColor = fruitColor;
    }

    /** The lowercase id used as the NBT/GUI key. */
    public String id() {
        // The id comes from the constant's name. Renaming a constant changes its saved key, and
        // old data then reads back as NONE.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Anything but NONE occupies the tile. */
    public boolean planted() {
        return this != NONE;
    }

    /** True for the resource plants, the ones with a {@code metal}. */
    public boolean resource() {
        return metal != null;
    }

    /** The art stage for a growth age: 1, 3, 5, 7 for ages 0..3. */
    public static int artStage(int age) {
        // For example, age 2 gives stage 5.
        return 1 + 2 * age;
    }

    /** Inverse of {@link #id()}; anything unknown is NONE rather than a crash. */
    public static CropKind byId(String id) {
        // This is a linear scan over all constants. The codecs of Seed decode every kind through
        // it.
        for (CropKind kind : values()) {
            if (kind.id().equals(id)) {
                return kind;
            }
        }
        return NONE;
    }
}
