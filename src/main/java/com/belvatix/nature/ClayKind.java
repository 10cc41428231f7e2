package com.belvatix.nature;

/** The clay varieties: block and ball ids with their display names, the tint colour, and the biome tag
 *  they occur in. */
public enum ClayKind {
    /**
     * Brown and bentonite occur in swamps; red, yellow and kaolin in rivers. The kaolin block id
     * has no "_clay" suffix, unlike the others.
     */
    BROWN("brown", "brown_clay", "Brown Clay", "brown_clay_ball", "Brown Clay Ball", 0x8A5A3A,
            "#c:is_swamp"),
    RED("red", "red_clay", "Red Clay", "red_clay_ball", "Red Clay Ball", 0xA84A32,
            "#minecraft:is_river"),
    YELLOW("yellow", "yellow_clay", "Yellow Clay", "yellow_clay_ball", "Yellow Clay Ball", 0xC8A050,
            "#minecraft:is_river"),
    KAOLIN("kaolin", "kaolin", "Kaolin", "kaolin_clay_ball", "Kaolin Clay Ball", 0xE8E4DA,
            "#minecraft:is_river"),
    BENTONITE("bentonite", "bentonite_clay", "Bentonite Clay", "bentonite_clay_ball",
            "Bentonite Clay Ball", 0x9AA07A, "#c:is_swamp");

    /**
     * The biome strings keep the leading "#" of a tag reference.
     */
    public final String id;
    public final String blockId;
    public final String blockName;
    public final String ballId;
    public final String ballName;
    /**
     * Packed 0xRRGGBB with no alpha byte.
     */
    public final int color;
    /** Biome tag where it occurs. */
    public final String biomes;

    ClayKind(String id, String blockId, String blockName, String ballId, String ballName, int color, String biomes) {
        this.id = id;
        this.blockId = blockId;
        this.blockName = blockName;
        this.ballId = ballId;
        this.ballName = ballName;
        this.color = color;
        this.biomes = biomes;
    }
}
