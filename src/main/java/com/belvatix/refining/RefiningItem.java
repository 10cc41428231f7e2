/*
 * Defines the refining tier's item inputs. Each constant fixes a registry id, a display name, an
 * RGB tint, a drawn flag, a radiation level and a tooltip hint, and the fields are public finals
 * that never change after construction.
 */
package com.belvatix.refining;

/** Refining tier recipe inputs: sorbents and disposable consumables. */
public enum RefiningItem {
    /**
     * Hints take different numbers of %d arguments: activated carbon and polyaluminium chloride
     * take none, the filter, lamp and resin take one, and both grinding-ball charges and the
     * neutron source take two.
     */
    ACTIVATED_CARBON("activated_carbon", "Activated Carbon", 0x26282C, false, 0,
            "Charcoal opened up with steam into a sponge of pores; packed into Activated Carbon Filters"),
    ACTIVATED_CARBON_FILTER("activated_carbon_filter", "Activated Carbon Filter", 0x3A3E44, true, 0,
            "Water Filtration Unit consumable: one filters %d mB of water into Filtered Water"),
    POLYALUMINIUM_CHLORIDE("polyaluminium_chloride", "Polyaluminium Chloride", 0xE8E4C8, false, 0,
            "A flocculant: gathers the finest particles in water into flakes that settle out (Flocculation Unit)"),
    ULTRAVIOLET_LAMP("ultraviolet_lamp", "Ultraviolet Lamp", 0xB8A0F8, true, 0,
            "A xenon arc tube: the Ultraviolet Treatment Unit burns one out every %d mB"),
    MIXED_BED_RESIN("mixed_bed_resin", "Mixed-Bed Ion Exchange Resin", 0xD89040, true, 0,
            "Sulfonated and aminated polystyrene beads: the Ultrapure Polishing Unit spends one every %d mB"),
    STEEL_GRINDING_BALLS("steel_grinding_balls", "Steel Grinding Balls", 0x9CA0A8, true, 0,
            "Ball Mill media: a charge grinds %d crushed ore, and wears out one run in %d"),
    TUNGSTENSTEEL_GRINDING_BALLS("tungstensteel_grinding_balls", "Tungstensteel Grinding Balls", 0x646478, true, 0,
            "Ball Mill media: a charge grinds %d crushed ore, and wears out only one run in %d"),
    /** The Neutron Irradiator's fuel. */
    NEUTRON_SOURCE("neutron_source", "Beryllium-Plutonium Neutron Source", 0x8AA070, true, 2,
            "Neutron Irradiator fuel: in an Input Bus it adds %d MeV of neutron energy a tick for %d seconds. Radioactive");

    public final String id;
    public final String displayName;
    /**
     * Packed as 0xRRGGBB, so 0x26282C is red 0x26, green 0x28 and blue 0x2C.
     */
    public final int color;
    public final boolean drawn;
    /**
     * Zero for every constant except the neutron source, which has 2.
     */
    public final int radiation;
    /**
     * Whoever shows a hint must pass as many ints as it has %d markers, or String.format throws
     * MissingFormatArgumentException.
     */
    public final String hint;

    RefiningItem(String id, String displayName, int color, boolean drawn, int radiation, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.drawn = drawn;
        this.radiation = radiation;
        this.hint = hint;
    }
}
