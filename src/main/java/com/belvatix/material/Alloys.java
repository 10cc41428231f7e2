/*
 * Defines ten alloy materials as static constants, each built through TechMaterial's builder.
 * alloy() starts a material with its id, display name and colour, and mix() takes a count and the
 * dust ingredients; in every entry that count equals the sum of the dust counts. blastFurnace()
 * adds a smelting temperature to seven of the alloys. ALL collects the ten, and FORMULAS keys a
 * formula string by the same ids.
 */
package com.belvatix.material;

import java.util.List;
import java.util.Map;

/**
 * The side-branch alloys, each mixed from common-tag dusts; the hotter ones are
 * then smelted in the blast furnace at the given temperature.
 */
public final class Alloys {

    /**
     * Only forwards to TechMaterial.builder; each chain below still ends in build() to produce the
     * material.
     */
    private static TechMaterial.Builder alloy(String id, String name, int colour) {
        return TechMaterial.builder(id, name, colour);
    }

    /**
     * Builds a common-tag ingredient by plain concatenation, so dust("tungsten", 1) becomes
     * "#c:dusts/tungsten" with count 1; the material name goes into the tag unchanged.
     */
    private static TechMaterial.MixIngredient dust(String material, int count) {
        return new TechMaterial.MixIngredient("#c:dusts/" + material, count);
    }

    /**
     * Count 2 is the 1 + 1 dusts. At 2460 it smelts hotter than iron-nickel superalloy (2200) but
     * cooler than nickel superalloy (3300).
     */
    public static final TechMaterial TUNGSTEN_CARBIDE =
            alloy("tungsten_carbide", "Tungsten Carbide", 0x3A3446)
                    .mix(2, dust("tungsten", 1), dust("coal", 1))
                    .blastFurnace(2460)
                    .build();

    /**
     * 4 + 1 + 4 dusts make 9, and 4200 is the highest blast-furnace temperature of the ten.
     */
    public static final TechMaterial TANTALUM_HAFNIUM_CARBIDE =
            alloy("tantalum_hafnium_carbide", "Tantalum Hafnium Carbide", 0x2F3A44)
                    .mix(9, dust("tantalum", 4), dust("hafnium", 1), dust("graphite", 4))
                    .blastFurnace(4200)
                    .build();

    public static final TechMaterial NICKEL_SUPERALLOY =
            alloy("nickel_superalloy", "Nickel Superalloy", 0xA8B8B0)
                    .mix(9, dust("nickel", 5), dust("chrome", 2), dust("cobalt", 1),
                            dust("molybdenum", 1))
                    .blastFurnace(3300)
                    .build();

    public static final TechMaterial IRON_NICKEL_SUPERALLOY =
            alloy("iron_nickel_superalloy", "Iron-Nickel Superalloy", 0xB0A898)
                    .mix(9, dust("iron", 4), dust("nickel", 3), dust("chrome", 2))
                    .blastFurnace(2200)
                    .build();

    public static final TechMaterial GRADE_5_TITANIUM =
            alloy("grade_5_titanium", "Grade 5 Titanium", 0xB8A8D8)
                    .mix(9, dust("titanium", 7), dust("aluminium", 1), dust("vanadium", 1))
                    .blastFurnace(2900)
                    .build();

    public static final TechMaterial MARAGING_STEEL =
            alloy("maraging_steel", "Maraging Steel", 0x8C96A0)
                    .mix(9, dust("iron", 5), dust("nickel", 2), dust("cobalt", 1),
                            dust("molybdenum", 1))
                    .blastFurnace(1900)
                    .build();

    /**
     * Has no blastFurnace call, so, like permalloy and bearing bronze, it is only mixed.
     */
    public static final TechMaterial BERYLLIUM_COPPER =
            alloy("beryllium_copper", "Beryllium Copper", 0xE8A070)
                    .mix(9, dust("copper", 8), dust("beryllium", 1))
                    .build();

    public static final TechMaterial PERMALLOY =
            alloy("permalloy", "Permalloy", 0xB0C0C8)
                    .mix(5, dust("nickel", 4), dust("iron", 1))
                    .build();

    /**
     * Its id is the only member of AlloyCircuits.MIXING_BOWL.
     */
    public static final TechMaterial BEARING_BRONZE =
            alloy("bearing_bronze", "Bearing Bronze", 0xC88A48)
                    .mix(9, dust("copper", 7), dust("tin", 1), dust("lead", 1))
                    .build();

    /**
     * Count 8 is 4 + 1 + 1 + 2, and 1700 is the lowest blast-furnace temperature here.
     */
    public static final TechMaterial ALNICO =
            alloy("alnico", "Alnico", 0xA05A5A)
                    .mix(8, dust("iron", 4), dust("aluminium", 1), dust("nickel", 1),
                            dust("cobalt", 2))
                    .blastFurnace(1700)
                    .build();

    /**
     * Static fields initialize top to bottom, so ALL must stay below the ten constants. If it
     * moved above them, List.of would see nulls and throw NullPointerException.
     */
    public static final List<TechMaterial> ALL = List.of(
            TUNGSTEN_CARBIDE, TANTALUM_HAFNIUM_CARBIDE, NICKEL_SUPERALLOY,
            IRON_NICKEL_SUPERALLOY, GRADE_5_TITANIUM, MARAGING_STEEL,
            BERYLLIUM_COPPER, PERMALLOY, BEARING_BRONZE, ALNICO);

    /** Chemical formulas by alloy id. */
    public static final Map<String, String> FORMULAS = Map.of(
            "tungsten_carbide", "WC",
            "tantalum_hafnium_carbide", "Ta4HfC5",
            "nickel_superalloy", "Ni5Cr2CoMo",
            "iron_nickel_superalloy", "Fe4Ni3Cr2",
            "grade_5_titanium", "Ti7AlV",
            "maraging_steel", "Fe5Ni2CoMo",
            "beryllium_copper", "Cu8Be",
            "permalloy", "Ni4Fe",
            "bearing_bronze", "Cu7SnPb",
            "alnico", "Fe4AlNiCo2");

    /**
     * Private, so only the static constants are used.
     */
    private Alloys() {}
}
