/*
 * Lists the intermediate items of the rare earth route: two sulfated ore cakes, the hydroxide and
 * three oxide grades. RareEarthBlocks registers one simple item per constant, named by id, and
 * declaration order sets their creative tab order.
 */
package com.belvatix.rareearth;

/**
 * The intermediate items of the rare earth line, each with its display name, tint colour
 * and tooltip hint.
 */
public enum RareEarthItem {

    SULFATED_MONAZITE_CAKE("sulfated_monazite_cake", "Sulfated Monazite Cake", 0x6E7A48,
            "Monazite baked in hot sulfuric acid; a Leaching Vat dissolves it and leaves the thorium behind"),
    SULFATED_BASTNASITE_CAKE("sulfated_bastnasite_cake", "Sulfated Bastnasite Cake", 0xB0763E,
            "Bastnasite baked in sulfuric acid, its fluoride driven off; a Leaching Vat dissolves it"),

    LANTHANIDE_HYDROXIDE("lanthanide_hydroxide", "Lanthanide Hydroxide", 0xC8B88C,
            "Spun out of the slurry in a Centrifuge; a Leaching Vat dissolves it in nitric acid for the Extraction Cascade"),

    LIGHT_LANTHANIDE_OXIDE("light_lanthanide_oxide", "Light Lanthanide Oxide", 0xD8D4B8,
            "Cerium, lanthanum and neodymium as oxides; an Electrolyzer frees the metals"),
    MIDDLE_LANTHANIDE_OXIDE("middle_lanthanide_oxide", "Middle Lanthanide Oxide", 0xD8C0A0,
            "Samarium, gadolinium and europium as oxides; an Electrolyzer frees the metals"),
    HEAVY_LANTHANIDE_OXIDE("heavy_lanthanide_oxide", "Heavy Lanthanide Oxide", 0xC0D8C8,
            "Yttrium with a little gadolinium, as oxides; an Electrolyzer frees the metals");

    /**
     * Used as the registry path under the belvatix namespace, so each id must be distinct.
     */
    public final String id;
    public final String displayName;
    /**
     * Written as six hex digits in 0xRRGGBB form, so the top byte is zero.
     */
    public final int color;
    /** The extra line of the tooltip. */
    public final String hint;

    RareEarthItem(String id, String displayName, int color, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.hint = hint;
    }
}
