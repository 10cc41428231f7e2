/*
 * Builds names for each physical form of a material. Each constant holds an item id format, a
 * display name format and a tag folder. id and displayName fill the pattern's single %s with the
 * material's id or display name, and modelName is derived from the constant's own name.
 */
package com.belvatix.material;

import java.util.Locale;

/**
 * Every physical form a {@link TechMaterial} might have, with its item id
 * pattern, display name pattern and tag folder.
 */
public enum Form {
    RAW("raw_%s", "Raw %s", "raw_materials"),
    INGOT("%s_ingot", "%s Ingot", "ingots"),
    NUGGET("%s_nugget", "%s Nugget", "nuggets"),
    DUST("%s_dust", "%s Dust", "dusts"),
    PLATE("%s_plate", "%s Plate", "plates"),
    ROD("%s_rod", "%s Rod", "rods"),
    BOLT("%s_bolt", "%s Bolt", "bolts"),
    SCREW("%s_screw", "%s Screw", "screws"),
    RING("%s_ring", "%s Ring", "rings"),
    SPRING("%s_spring", "%s Spring", "springs"),
    GEAR("%s_gear", "%s Gear", "gears"),
    FOIL("%s_foil", "%s Foil", "foils"),
    FINE_WIRE("fine_%s_wire", "Fine %s Wire", "fine_wires"),
    TINY_DUST("tiny_%s_dust", "Tiny %s Dust", "tiny_dusts"),
    SMALL_DUST("small_%s_dust", "Small %s Dust", "small_dusts"),
    DOUBLE_PLATE("double_%s_plate", "Double %s Plate", "double_plates"),
    DENSE_PLATE("dense_%s_plate", "Dense %s Plate", "dense_plates"),
    LONG_ROD("long_%s_rod", "Long %s Rod", "long_rods"),
    /**
     * Both patterns are a bare %s, so a gem's item id and display name are the material's own id
     * and name, unchanged.
     */
    GEM("%s", "%s", "gems"),
    CRUSHED("crushed_%s_ore", "Crushed %s Ore", "crushed_ores"),
    PURIFIED("purified_%s_ore", "Purified %s Ore", "purified_ores"),
    CENTRIFUGED("centrifuged_%s_ore", "Centrifuged %s Ore", "centrifuged_ores"),
    HOT_INGOT("hot_%s_ingot", "Hot %s Ingot", "hot_ingots"),
    SMALL_GEAR("small_%s_gear", "Small %s Gear", "small_gears"),
    ROTOR("%s_rotor", "%s Rotor", "rotors"),
    GEM_CHIPPED("chipped_%s", "Chipped %s", "chipped_gems"),
    GEM_FLAWED("flawed_%s", "Flawed %s", "flawed_gems"),
    GEM_FLAWLESS("flawless_%s", "Flawless %s", "flawless_gems"),
    GEM_EXQUISITE("exquisite_%s", "Exquisite %s", "exquisite_gems"),
    LENS("%s_lens", "%s Lens", "lenses"),
    ROUND("%s_round", "%s Round", "rounds"),
    CURVED_PLATE("curved_%s_plate", "Curved %s Plate", "curved_plates"),
    DOUBLE_INGOT("double_%s_ingot", "Double %s Ingot", "double_ingots"),
    IMPURE_DUST("impure_%s_dust", "Impure %s Dust", "impure_dusts"),
    PURE_DUST("pure_%s_dust", "Pure %s Dust", "pure_dusts"),
    TURBINE_BLADE("%s_turbine_blade", "%s Turbine Blade", "turbine_blades");

    /**
     * Every pattern holds exactly one %s, which is what id and displayName rely on.
     */
    private final String idPattern;
    private final String namePattern;

    /** The folder name used for this form's tags. */
    public final String tagFolder;

    Form(String idPattern, String namePattern, String tagFolder) {
        this.idPattern = idPattern;
        this.namePattern = namePattern;
        this.tagFolder = tagFolder;
    }

    /**
     * With INGOT and a material id "copper", "%s_ingot" gives "copper_ingot". With FINE_WIRE, the
     * same id gives "fine_copper_wire".
     */
    public String id(TechMaterial material) {
        return idPattern.formatted(material.id());
    }

    /**
     * Same substitution on the display name, so a name "Copper" with INGOT gives "Copper Ingot".
     */
    public String displayName(TechMaterial material) {
        return namePattern.formatted(material.displayName());
    }

    /** The form's model name, its lowercase constant name, e.g. {@code ingot}. */
    public String modelName() {
        // Locale.ROOT keeps the result independent of the default locale. Under a Turkish locale,
        // for instance, "I" would otherwise lowercase to a dotless i.
        return name().toLowerCase(Locale.ROOT);
    }
}
