/*
 * Defines a fixed table of ore veins, each tying together a host, a vertical band from minY to
 * maxY, a weight and four ore material ids, plus an optional biome tag. Each constant is built
 * through one of two constructors, and the shorter one passes a null biome tag. Lookups work by
 * material id: ores() gathers a vein's four ids into a list, and contains() tests a single vein
 * against that list. The two static methods scan every constant for one host, either to say
 * whether a material occurs there or to merge the Y bands of all matching veins. All fields are
 * final, so the table does not change after class initialisation and the methods can be called in
 * any order.
 */
package com.belvatix.material;

import com.belvatix.material.TechMaterial.OreHost;

import java.util.List;

public enum OreVein {

    /**
     * Arguments run id, display name, host, lowest Y, highest Y, weight, then four ore ids in
     * primary, secondary, between and sporadic order. A material may fill several slots, as coal
     * fills three here, and ores() then lists it that many times. That does not change any lookup
     * result.
     */
    COAL("coal_vein", "Coal Vein", OreHost.OVERWORLD, 10, 90, 80, "coal", "coal", "coal", "lignite"),
    LIGNITE("lignite_vein", "Lignite Vein", OreHost.OVERWORLD, 50, 130, 70, "lignite", "lignite", "lignite", "coal"),
    /**
     * The band runs from -30 to 30 and so crosses zero. Negative Y values are stored and merged
     * like any other, and smallOreRange compares them with plain Math.min and Math.max.
     */
    DEEP_COAL("deep_coal_vein", "Deep Coal Vein", OreHost.OVERWORLD, -30, 30, 50, "coal", "graphite", "coal", "lignite"),

    MAGNETITE("magnetite_vein", "Magnetite Vein", OreHost.OVERWORLD, 50, 120, 120, "magnetite", "magnetite", "iron", "vanadium_magnetite"),
    GOLD_MAGNETITE("gold_magnetite_vein", "Gold-Bearing Magnetite Vein", OreHost.OVERWORLD, 40, 80, 60, "magnetite", "magnetite", "vanadium_magnetite", "gold"),
    /**
     * The sporadic slot can hold a material from an unrelated family, here malachite. contains()
     * treats it exactly like the primary slot, so LIMONITE counts as a malachite vein for
     * appearsIn and smallOreRange.
     */
    LIMONITE("limonite_vein", "Limonite Vein", OreHost.OVERWORLD, 10, 40, 100, "brown_limonite", "yellow_limonite", "banded_iron", "malachite"),
    HEMATITE("hematite_vein", "Hematite Vein", OreHost.OVERWORLD, 20, 80, 90, "hematite", "goethite", "magnetite", "iron"),
    BANDED_IRON("banded_iron_vein", "Banded Iron Vein", OreHost.OVERWORLD, 0, 60, 80, "banded_iron", "banded_iron", "hematite", "magnetite"),
    /**
     * At -64, this lower bound is the smallest in the table, shared with the GOLD, REDSTONE,
     * SCHEELITE, DEEP_TUNGSTEN, DIAMOND and KIMBERLITE entries.
     */
    DEEP_IRON("deep_iron_vein", "Deep Iron Vein", OreHost.OVERWORLD, -64, -20, 70, "magnetite", "iron", "vanadium_magnetite", "chromite"),
    /**
     * The eleventh argument selects the constructor that takes a biome tag. The tag is stored as
     * the literal string, leading # included, and no method in this enum reads it.
     */
    BOG_IRON("bog_iron_vein", "Bog Iron Vein", OreHost.OVERWORLD, 40, 90, 60, "yellow_limonite", "goethite", "brown_limonite", "malachite", "#c:is_swamp"),
    VANADIUM("vanadium_vein", "Vanadium Vein", OreHost.OVERWORLD, -40, 10, 30, "vanadium_magnetite", "vanadium_magnetite", "magnetite", "chromite"),
    CHROMITE("chromite_vein", "Chromite Vein", OreHost.OVERWORLD, -30, 20, 25, "chromite", "chromite", "ruby", "magnetite"),

    PYRITE("pyrite_vein", "Pyrite Vein", OreHost.OVERWORLD, 0, 50, 60, "pyrite", "pyrite", "chalcopyrite", "sphalerite"),
    /**
     * Tin appears in the primary, secondary and sporadic slots while cassiterite sits between
     * them. A lookup for either id matches this vein.
     */
    CASSITERITE("cassiterite_vein", "Tin Vein", OreHost.OVERWORLD, 40, 120, 60, "tin", "tin", "cassiterite", "tin"),
    DEEP_TIN("deep_tin_vein", "Deep Tin Vein", OreHost.OVERWORLD, -30, 20, 40, "cassiterite", "cassiterite", "tin", "stibnite"),
    CHALCOPYRITE("chalcopyrite_vein", "Copper Vein", OreHost.OVERWORLD, 10, 40, 80, "chalcopyrite", "iron", "pyrite", "copper"),
    PORPHYRY_COPPER("porphyry_copper_vein", "Porphyry Copper Vein", OreHost.OVERWORLD, -20, 40, 60, "chalcopyrite", "bornite", "molybdenite", "copper"),
    MALACHITE("malachite_vein", "Malachite Vein", OreHost.OVERWORLD, 30, 70, 60, "malachite", "chalcocite", "bornite", "copper"),
    TETRAHEDRITE("tetrahedrite_vein", "Tetrahedrite Vein", OreHost.OVERWORLD, 70, 120, 60, "tetrahedrite", "tetrahedrite", "copper", "stibnite"),
    STIBNITE("stibnite_vein", "Stibnite Vein", OreHost.OVERWORLD, 20, 50, 25, "stibnite", "stibnite", "tetrahedrite", "cinnabar"),
    SPHALERITE("sphalerite_vein", "Sphalerite Vein", OreHost.OVERWORLD, 10, 60, 50, "sphalerite", "sphalerite", "galena", "pyrite"),
    GALENA("galena_vein", "Galena Vein", OreHost.OVERWORLD, -50, 30, 40, "galena", "galena", "silver", "lead"),
    SILVER("silver_vein", "Silver Vein", OreHost.OVERWORLD, -30, 20, 30, "silver", "galena", "lead", "gold"),
    /**
     * GOLD, SILVER, GOLD_MAGNETITE and BADLANDS_GOLD all contain gold on this host.
     * smallOreRange("gold", OVERWORLD) therefore merges -64..-20, -30..20, 40..80 and 30..90 into
     * [-64, 90].
     */
    GOLD("gold_vein", "Gold Vein", OreHost.OVERWORLD, -64, -20, 30, "gold", "gold", "pyrite", "silver"),
    BADLANDS_GOLD("badlands_gold_vein", "Placer Gold Vein", OreHost.OVERWORLD, 30, 90, 60, "gold", "magnetite", "gold", "quartzite", "#minecraft:is_badlands"),

    BAUXITE("bauxite_vein", "Bauxite Vein", OreHost.OVERWORLD, 50, 90, 80, "bauxite", "bauxite", "aluminium", "ilmenite"),
    LATERITE("laterite_vein", "Laterite Bauxite Vein", OreHost.OVERWORLD, 60, 110, 60, "bauxite", "bauxite", "kyanite", "aluminium", "#minecraft:is_jungle"),
    ILMENITE("ilmenite_vein", "Titanium Vein", OreHost.OVERWORLD, -60, 0, 30, "ilmenite", "rutile", "titanium", "bauxite"),

    /**
     * The 50 to 60 band is among the narrowest here. Because smallOreRange widens rather than
     * intersects, a narrow vein can only stretch a merged range outward.
     */
    SALTS("salts_vein", "Salt Vein", OreHost.OVERWORLD, 50, 60, 40, "rock_salt", "salt", "lepidolite", "spodumene"),
    SEA_SALT("sea_salt_vein", "Sea Salt Vein", OreHost.OVERWORLD, 20, 60, 50, "salt", "salt", "rock_salt", "gypsum", "#minecraft:is_ocean"),
    EVAPORITE("evaporite_vein", "Evaporite Vein", OreHost.OVERWORLD, 40, 90, 50, "gypsum", "calcite", "fluorite", "rock_salt"),
    SALTPETER("saltpeter_vein", "Saltpeter Vein", OreHost.OVERWORLD, 50, 110, 60, "saltpeter", "saltpeter", "sulfur", "rock_salt", "#c:is_desert"),
    REDSTONE("redstone_vein", "Redstone Vein", OreHost.OVERWORLD, -64, 10, 60, "redstone", "redstone", "ruby", "cinnabar"),
    RUBY("ruby_vein", "Ruby Vein", OreHost.OVERWORLD, -20, 30, 15, "ruby", "ruby", "chromite", "red_garnet"),
    SOAPSTONE("soapstone_vein", "Soapstone Vein", OreHost.OVERWORLD, 10, 40, 40, "soapstone", "talc", "glauconite", "pentlandite"),

    PENTLANDITE("pentlandite_vein", "Nickel Vein", OreHost.OVERWORLD, 10, 40, 40, "garnierite", "nickel", "cobaltite", "pentlandite"),
    DEEP_NICKEL("deep_nickel_vein", "Deep Nickel Vein", OreHost.OVERWORLD, -50, -10, 30, "pentlandite", "pentlandite", "nickel", "cobaltite"),
    COBALT("cobalt_vein", "Cobalt Vein", OreHost.OVERWORLD, 0, 30, 25, "cobaltite", "cobaltite", "garnierite", "nickel"),
    /**
     * The weight of 8 is low next to neighbours such as 40. Palladium fills both the secondary and
     * sporadic slots.
     */
    PLATINUM("platinum_vein", "Platinum Vein", OreHost.OVERWORLD, -40, 0, 8, "cooperite", "palladium", "platinum", "palladium"),

    PITCHBLENDE("pitchblende_vein", "Pitchblende Vein", OreHost.OVERWORLD, -40, 10, 30, "pitchblende", "pitchblende", "uraninite", "uraninite"),
    URANIUM("uranium_vein", "Uranium Vein", OreHost.OVERWORLD, -50, -10, 20, "uraninite", "uraninite", "uranium", "uranium"),
    THORIUM("thorium_vein", "Thorium Vein", OreHost.OVERWORLD, -40, 10, 15, "thorium", "monazite", "uraninite", "neodymium"),
    MONAZITE("monazite_vein", "Monazite Vein", OreHost.OVERWORLD, 20, 40, 30, "bastnasite", "bastnasite", "monazite", "neodymium"),
    MOLYBDENUM("molybdenum_vein", "Molybdenum Vein", OreHost.OVERWORLD, -40, 10, 8, "wulfenite", "molybdenite", "molybdenum", "powellite"),
    SCHEELITE("scheelite_vein", "Tungsten Vein", OreHost.OVERWORLD, -64, -20, 12, "scheelite", "scheelite", "tungstate", "lithium"),
    DEEP_TUNGSTEN("deep_tungsten_vein", "Deep Tungsten Vein", OreHost.OVERWORLD, -64, -30, 10, "tungsten", "scheelite", "tungstate", "molybdenum"),
    SAPPHIRE("sapphire_vein", "Sapphire Vein", OreHost.OVERWORLD, 10, 40, 40, "almandine", "pyrope", "sapphire", "green_sapphire"),
    GARNET("garnet_vein", "Garnet Vein", OreHost.OVERWORLD, 10, 50, 30, "red_garnet", "yellow_garnet", "almandine", "spessartine"),
    MANGANESE("manganese_vein", "Manganese Vein", OreHost.OVERWORLD, 20, 30, 20, "grossular", "spessartine", "pyrolusite", "tantalite"),
    QUARTZ("quartz_vein", "Quartzite Vein", OreHost.OVERWORLD, 40, 80, 60, "quartzite", "barite", "zeolite", "fluorite"),
    DIAMOND("diamond_vein", "Diamond Vein", OreHost.OVERWORLD, -64, -40, 30, "graphite", "graphite", "diamond", "coal"),
    KIMBERLITE("kimberlite_vein", "Kimberlite Vein", OreHost.OVERWORLD, -64, -30, 12, "diamond", "olivine", "graphite", "pyrope"),
    OLIVINE("olivine_vein", "Olivine Vein", OreHost.OVERWORLD, 10, 40, 50, "bentonite", "magnesite", "olivine", "glauconite"),
    APATITE("apatite_vein", "Apatite Vein", OreHost.OVERWORLD, 40, 60, 50, "apatite", "apatite", "tricalcium_phosphate", "pyrochlore"),
    LAPIS("lapis_vein", "Lapis Vein", OreHost.OVERWORLD, -40, 30, 40, "lazurite", "sodalite", "lapis", "calcite"),
    BERYLLIUM("beryllium_vein", "Beryllium Vein", OreHost.OVERWORLD, 5, 30, 25, "beryllium", "beryllium", "emerald", "thorium"),
    /**
     * The upper bound of 140 is the highest in the table. Any material in this vein gets a merged
     * overworld range reaching 140, whatever its other veins cover.
     */
    EMERALD("emerald_vein", "Emerald Vein", OreHost.OVERWORLD, 60, 140, 30, "beryllium", "emerald", "emerald", "aluminium", "#minecraft:is_mountain"),
    LITHIUM("lithium_vein", "Lithium Vein", OreHost.OVERWORLD, 20, 60, 30, "lepidolite", "spodumene", "lithium", "mica"),
    MICA("mica_vein", "Mica Vein", OreHost.OVERWORLD, 20, 60, 40, "kyanite", "mica", "zeolite", "bentonite"),
    TOPAZ("topaz_vein", "Topaz Vein", OreHost.OVERWORLD, 60, 120, 20, "topaz", "topaz", "yellow_garnet", "quartzite"),

    /**
     * The id phosphate_vein does not follow the constant name APATITE_DEEP. Anything keyed on the
     * id string therefore differs from anything keyed on the enum name.
     */
    APATITE_DEEP("phosphate_vein", "Phosphate Vein", OreHost.OVERWORLD, -30, 20, 30, "tricalcium_phosphate", "apatite", "pyrochlore", "calcite"),
    CINNABAR("cinnabar_vein", "Cinnabar Vein", OreHost.OVERWORLD, -20, 30, 20, "cinnabar", "cinnabar", "redstone", "stibnite"),

    // NETHER
    NETHER_QUARTZ("nether_quartz_vein", "Nether Quartz Vein", OreHost.NETHER, 30, 110, 80, "quartz", "quartz", "barite", "quartz"),
    /**
     * Nether entries carry a different host value. appearsIn and smallOreRange filter on host
     * first, so these bands never merge with overworld bands for the same material, such as
     * pyrite.
     */
    SULFUR("sulfur_vein", "Sulfur Vein", OreHost.NETHER, 5, 60, 100, "sulfur", "sulfur", "pyrite", "sphalerite"),
    NETHER_SPHALERITE("nether_sphalerite_vein", "Nether Sphalerite Vein", OreHost.NETHER, 10, 80, 60, "sphalerite", "sphalerite", "stibnite", "sulfur"),
    NETHER_TETRAHEDRITE("nether_tetrahedrite_vein", "Nether Tetrahedrite Vein", OreHost.NETHER, 30, 90, 60, "tetrahedrite", "tetrahedrite", "stibnite", "cinnabar"),
    NETHER_IRON("nether_iron_vein", "Nether Iron Vein", OreHost.NETHER, 20, 80, 60, "hematite", "goethite", "banded_iron", "pyrite"),
    NETHER_PYRITE("nether_pyrite_vein", "Nether Pyrite Vein", OreHost.NETHER, 60, 120, 50, "pyrite", "pyrite", "sulfur", "banded_iron"),
    NETHER_REDSTONE("nether_redstone_vein", "Nether Redstone Vein", OreHost.NETHER, 5, 40, 60, "redstone", "cinnabar", "ruby", "redstone"),
    NETHER_CINNABAR("nether_cinnabar_vein", "Nether Cinnabar Vein", OreHost.NETHER, 60, 110, 40, "cinnabar", "cinnabar", "redstone", "ruby"),
    NETHER_RUBY("nether_ruby_vein", "Nether Ruby Vein", OreHost.NETHER, 30, 70, 20, "ruby", "ruby", "red_garnet", "chromite"),
    NETHER_SALTPETER("nether_saltpeter_vein", "Nether Saltpeter Vein", OreHost.NETHER, 10, 60, 40, "saltpeter", "saltpeter", "sulfur", "gypsum"),
    NETHER_BERYLLIUM("nether_beryllium_vein", "Nether Beryllium Vein", OreHost.NETHER, 5, 30, 30, "beryllium", "beryllium", "emerald", "thorium"),
    NETHER_MONAZITE("nether_monazite_vein", "Nether Monazite Vein", OreHost.NETHER, 20, 40, 30, "bastnasite", "bastnasite", "monazite", "neodymium"),
    NETHER_MOLYBDENUM("nether_molybdenum_vein", "Nether Molybdenum Vein", OreHost.NETHER, 20, 50, 20, "wulfenite", "molybdenite", "molybdenum", "powellite"),
    NETHER_MANGANESE("nether_manganese_vein", "Nether Manganese Vein", OreHost.NETHER, 20, 60, 30, "pyrolusite", "tantalite", "spessartine", "pyrolusite"),
    NETHER_TOPAZ("nether_topaz_vein", "Nether Topaz Vein", OreHost.NETHER, 80, 120, 50, "topaz", "topaz", "chalcocite", "bornite"),
    NETHER_STIBNITE("nether_stibnite_vein", "Nether Stibnite Vein", OreHost.NETHER, 40, 100, 30, "stibnite", "stibnite", "tetrahedrite", "sulfur"),
    NETHER_CHROMITE("nether_chromite_vein", "Nether Chromite Vein", OreHost.NETHER, 20, 70, 40, "chromite", "chromite", "pyrolusite", "ruby"),
    /**
     * Only two distinct ids fill the four slots, each placed twice. The weight of 6 is among the
     * lowest in the table.
     */
    PLATINUM_GROUP("platinum_group_vein", "Iridium Vein", OreHost.NETHER, 10, 110, 6, "iridium", "osmium", "iridium", "osmium"),
    OSMIRIDIUM("osmiridium_vein", "Osmiridium Vein", OreHost.NETHER, 5, 30, 4, "osmium", "osmium", "iridium", "platinum"),

    // THE END
    NAQUADAH("naquadah_vein", "Naquadah Vein", OreHost.END, 10, 80, 10, "naquadah", "naquadah", "naquadah", "naquadah"),
    /**
     * A weight of 4 ties with OSMIRIDIUM for the smallest. This vein shares naquadah with
     * NAQUADAH, so smallOreRange("naquadah", END) spans 10 to 80.
     */
    ENRICHED_NAQUADAH("enriched_naquadah_vein", "Enriched Naquadah Vein", OreHost.END, 10, 40, 4, "naquadah", "naquadah", "platinum", "osmium"),

    END_BAUXITE("end_bauxite_vein", "End Bauxite Vein", OreHost.END, 10, 80, 60, "bauxite", "ilmenite", "aluminium", "titanium"),
    END_ILMENITE("end_ilmenite_vein", "End Ilmenite Vein", OreHost.END, 10, 70, 50, "ilmenite", "ilmenite", "titanium", "bauxite"),
    END_MAGNETITE("end_magnetite_vein", "End Magnetite Vein", OreHost.END, 10, 80, 80, "magnetite", "vanadium_magnetite", "magnetite", "chromite"),

    END_PITCHBLENDE("end_pitchblende_vein", "End Pitchblende Vein", OreHost.END, 10, 60, 40, "pitchblende", "uraninite", "uranium", "thorium"),
    END_SCHEELITE("end_scheelite_vein", "End Tungsten Vein", OreHost.END, 10, 50, 30, "scheelite", "tungstate", "tungsten", "lithium"),
    END_PLATINUM("end_platinum_vein", "End Platinum Vein", OreHost.END, 10, 60, 20, "cooperite", "palladium", "platinum", "cooperite"),

    END_OLIVINE("end_olivine_vein", "End Olivine Vein", OreHost.END, 20, 90, 50, "olivine", "olivine", "pyrope", "magnesite"),
    END_BERYLLIUM("end_beryllium_vein", "End Beryllium Vein", OreHost.END, 20, 90, 30, "beryllium", "emerald", "beryllium", "thorium"),
    END_LITHIUM("end_lithium_vein", "End Lithium Vein", OreHost.END, 20, 80, 40, "spodumene", "lepidolite", "lithium", "mica"),
    END_SAPPHIRE("end_sapphire_vein", "End Sapphire Vein", OreHost.END, 20, 70, 30, "sapphire", "green_sapphire", "sapphire", "almandine"),
    END_QUARTZITE("end_quartzite_vein", "End Quartzite Vein", OreHost.END, 20, 90, 40, "quartzite", "quartzite", "barite", "kyanite"),
    END_GARNET("end_garnet_vein", "End Garnet Vein", OreHost.END, 20, 70, 30, "red_garnet", "yellow_garnet", "almandine", "pyrope"),
    END_MOLYBDENUM("end_molybdenum_vein", "End Molybdenum Vein", OreHost.END, 10, 60, 20, "molybdenite", "powellite", "wulfenite", "molybdenum"),
    END_TANTALITE("end_tantalite_vein", "End Tantalite Vein", OreHost.END, 10, 60, 20, "tantalite", "tantalite", "pyrolusite", "spessartine"),
    END_COBALT("end_cobalt_vein", "End Cobalt Vein", OreHost.END, 10, 70, 30, "cobaltite", "pentlandite", "nickel", "garnierite"),
    END_DIAMOND("end_diamond_vein", "End Diamond Vein", OreHost.END, 10, 40, 15, "diamond", "graphite", "diamond", "olivine"),
    END_COPPER("end_copper_vein", "End Copper Vein", OreHost.END, 20, 80, 40, "chalcopyrite", "bornite", "chalcocite", "malachite"),
    END_GALENA("end_galena_vein", "End Galena Vein", OreHost.END, 20, 70, 40, "galena", "silver", "lead", "sphalerite"),
    END_TIN("end_tin_vein", "End Tin Vein", OreHost.END, 20, 80, 40, "cassiterite", "tin", "cassiterite", "stibnite"),
    // THE MOON
    MOON_ILMENITE("moon_ilmenite_vein", "Lunar Ilmenite Vein", OreHost.MOON, 10, 90, 80, "ilmenite", "rutile", "ilmenite", "titanium"),
    /**
     * The same host can list bauxite in several veins. Here it fills both the primary and sporadic
     * slots, and the band of 20 to 100 sits alongside other bauxite veins on other hosts without
     * merging with them.
     */
    MOON_BAUXITE("moon_bauxite_vein", "Lunar Bauxite Vein", OreHost.MOON, 20, 100, 60, "bauxite", "aluminium", "ilmenite", "bauxite"),
    MOON_PLATINUM("moon_platinum_vein", "Lunar Platinum Vein", OreHost.MOON, 10, 60, 25, "cooperite", "platinum", "palladium", "iridium"),
    MOON_TUNGSTEN("moon_tungsten_vein", "Lunar Tungsten Vein", OreHost.MOON, 10, 60, 30, "scheelite", "tungstate", "tungsten", "lithium"),
    MOON_OLIVINE("moon_olivine_vein", "Lunar Olivine Vein", OreHost.MOON, 20, 100, 40, "olivine", "chromite", "olivine", "magnesite"),
    // MARS
    MARS_HEMATITE("mars_hematite_vein", "Martian Hematite Vein", OreHost.MARS, 20, 110, 90, "hematite", "magnetite", "hematite", "iron"),
    MARS_URANIUM("mars_uranium_vein", "Martian Uranium Vein", OreHost.MARS, 10, 60, 30, "uraninite", "pitchblende", "uranium", "thorium"),
    MARS_MOLYBDENUM("mars_molybdenum_vein", "Martian Molybdenum Vein", OreHost.MARS, 10, 70, 30, "molybdenite", "powellite", "molybdenum", "wulfenite"),
    /**
     * For MARS, this is the only vein containing naquadah. smallOreRange("naquadah", MARS)
     * therefore returns exactly [5, 40].
     */
    MARS_NAQUADAH("mars_naquadah_vein", "Martian Naquadah Vein", OreHost.MARS, 5, 40, 12, "naquadah", "naquadah", "osmium", "iridium"),
    MARS_CHROMITE("mars_chromite_vein", "Martian Chromite Vein", OreHost.MARS, 20, 90, 40, "chromite", "magnetite", "chromite", "vanadium_magnetite"),
    // ASTEROIDS
    ASTEROID_NICKEL("asteroid_nickel_vein", "Asteroid Nickel Vein", OreHost.ASTEROIDS, 20, 120, 80, "pentlandite", "garnierite", "nickel", "cobaltite"),
    ASTEROID_PLATINUM("asteroid_platinum_vein", "Asteroid Platinum Vein", OreHost.ASTEROIDS, 20, 120, 40, "cooperite", "platinum", "iridium", "osmium"),
    ASTEROID_IRON("asteroid_iron_vein", "Asteroid Iron Vein", OreHost.ASTEROIDS, 20, 120, 70, "magnetite", "hematite", "cobaltite", "nickel"),
    // VENUS
    VENUS_SULFUR("venus_sulfur_vein", "Venusian Sulfur Vein", OreHost.VENUS, 20, 110, 80, "sulfur", "pyrite", "sulfur", "sphalerite"),
    VENUS_TUNGSTEN("venus_tungsten_vein", "Venusian Tungsten Vein", OreHost.VENUS, 10, 70, 35, "scheelite", "tungstate", "tungsten", "molybdenite"),
    VENUS_URANIUM("venus_uranium_vein", "Venusian Uranium Vein", OreHost.VENUS, 10, 60, 20, "uraninite", "pitchblende", "thorium", "lead"),
    // MERCURY
    MERCURY_ILMENITE("mercury_ilmenite_vein", "Mercurian Ilmenite Vein", OreHost.MERCURY, 10, 100, 70, "ilmenite", "rutile", "magnetite", "titanium"),
    MERCURY_CINNABAR("mercury_cinnabar_vein", "Mercurian Cinnabar Vein", OreHost.MERCURY, 10, 80, 50, "cinnabar", "sphalerite", "pyrite", "cinnabar"),
    MERCURY_TUNGSTEN("mercury_tungsten_vein", "Mercurian Tungsten Vein", OreHost.MERCURY, 10, 60, 30, "scheelite", "tungstate", "chromite", "tungsten"),
    // IO
    IO_SULFUR("io_sulfur_vein", "Ionian Sulfur Vein", OreHost.IO, 20, 120, 90, "sulfur", "pyrite", "sulfur", "cinnabar"),
    IO_GALENA("io_galena_vein", "Ionian Galena Vein", OreHost.IO, 10, 90, 50, "galena", "sphalerite", "silver", "lead"),
    IO_TANTALITE("io_tantalite_vein", "Ionian Tantalite Vein", OreHost.IO, 10, 60, 25, "tantalite", "pyrolusite", "tantalite", "pyrolusite"),
    // EUROPA
    EUROPA_SALT("europa_salt_vein", "Europan Salt Vein", OreHost.EUROPA, 20, 110, 80, "rock_salt", "salt", "lepidolite", "spodumene"),
    EUROPA_MAGNESITE("europa_magnesite_vein", "Europan Magnesite Vein", OreHost.EUROPA, 10, 90, 50, "magnesite", "olivine", "garnierite", "nickel"),
    EUROPA_LITHIUM("europa_lithium_vein", "Europan Lithium Vein", OreHost.EUROPA, 10, 70, 35, "spodumene", "lepidolite", "lithium", "beryllium"),
    // TITAN
    TITAN_GRAPHITE("titan_graphite_vein", "Titanian Graphite Vein", OreHost.TITAN, 20, 110, 80, "graphite", "lignite", "coal", "graphite"),
    /**
     * Barite is repeated in the first and last slots. The list returned by ores() keeps both
     * copies in declaration order.
     */
    TITAN_BARITE("titan_barite_vein", "Titanian Barite Vein", OreHost.TITAN, 10, 90, 50, "barite", "sphalerite", "galena", "barite"),
    TITAN_DIAMOND("titan_diamond_vein", "Titanian Diamond Vein", OreHost.TITAN, 5, 40, 15, "diamond", "graphite", "diamond", "olivine"),
    // PLUTO
    PLUTO_URANIUM("pluto_uranium_vein", "Plutonian Uranium Vein", OreHost.PLUTO, 10, 100, 60, "uraninite", "pitchblende", "uranium", "thorium"),
    PLUTO_NAQUADAH("pluto_naquadah_vein", "Plutonian Naquadah Vein", OreHost.PLUTO, 5, 60, 50, "naquadah", "naquadah", "osmium", "iridium"),
    PLUTO_MONAZITE("pluto_monazite_vein", "Plutonian Monazite Vein", OreHost.PLUTO, 10, 90, 40, "monazite", "bastnasite", "thorium", "neodymium"),
    // CERES
    CERES_PLATINUM("ceres_platinum_vein", "Cererian Platinum Vein", OreHost.CERES, 10, 100, 60, "cooperite", "platinum", "iridium", "palladium"),
    CERES_COBALT("ceres_cobalt_vein", "Cererian Cobalt Vein", OreHost.CERES, 20, 110, 70, "cobaltite", "pentlandite", "nickel", "garnierite"),
    CERES_BARITE("ceres_barite_vein", "Cererian Barite Vein", OreHost.CERES, 20, 90, 50, "barite", "galena", "barite", "sphalerite"),
    // GANYMEDE
    GANYMEDE_NAQUADAH("ganymede_naquadah_vein", "Ganymedean Veltrium Vein", OreHost.GANYMEDE, 10, 80, 45, "naquadah", "naquadah", "magnetite", "osmium"),
    GANYMEDE_MAGNETITE("ganymede_magnetite_vein", "Ganymedean Magnetite Vein", OreHost.GANYMEDE, 20, 110, 70, "magnetite", "vanadium_magnetite", "chromite", "iron"),
    GANYMEDE_RARE_EARTH("ganymede_rare_earth_vein", "Ganymedean Rare Earth Vein", OreHost.GANYMEDE, 10, 70, 35, "monazite", "bastnasite", "neodymium", "thorium"),
    // CALLISTO
    CALLISTO_PLATINUM("callisto_platinum_vein", "Callistoan Platinum Vein", OreHost.CALLISTO, 10, 100, 55, "cooperite", "palladium", "platinum", "iridium"),
    CALLISTO_OSMIUM("callisto_osmium_vein", "Callistoan Osmium Vein", OreHost.CALLISTO, 5, 70, 35, "osmium", "iridium", "osmium", "platinum"),
    CALLISTO_TUNGSTEN("callisto_tungsten_vein", "Callistoan Tungsten Vein", OreHost.CALLISTO, 10, 90, 45, "scheelite", "tungstate", "tungsten", "molybdenite"),
    // ENCELADUS
    ENCELADUS_SPHALERITE("enceladus_sphalerite_vein", "Enceladean Sphalerite Vein", OreHost.ENCELADUS, 20, 100, 55, "sphalerite", "galena", "sphalerite", "silver"),
    ENCELADUS_SILICA("enceladus_silica_vein", "Enceladean Silica Vein", OreHost.ENCELADUS, 20, 110, 60, "quartzite", "zeolite", "barite", "fluorite"),
    ENCELADUS_PYROCHLORE("enceladus_pyrochlore_vein", "Enceladean Pyrochlore Vein", OreHost.ENCELADUS, 10, 70, 40, "pyrochlore", "apatite", "tricalcium_phosphate", "tantalite"),
    // TRITON
    TRITON_NAQUADAH("triton_naquadah_vein", "Tritonian Veltrium Vein", OreHost.TRITON, 5, 90, 55, "naquadah", "naquadah", "iridium", "osmium"),
    TRITON_IRIDIUM("triton_iridium_vein", "Tritonian Iridium Vein", OreHost.TRITON, 5, 80, 45, "iridium", "osmium", "iridium", "platinum"),
    TRITON_BERYLLIUM("triton_beryllium_vein", "Tritonian Beryllium Vein", OreHost.TRITON, 10, 100, 35, "beryllium", "emerald", "thorium", "beryllium"),
    // ERIS
    ERIS_NAQUADAH("eris_naquadah_vein", "Eridian Veltrium Vein", OreHost.ERIS, 5, 100, 55, "naquadah", "naquadah", "osmium", "iridium"),
    ERIS_OSMIRIDIUM("eris_osmiridium_vein", "Eridian Osmiridium Vein", OreHost.ERIS, 5, 80, 45, "osmium", "iridium", "osmium", "platinum"),
    ERIS_THORIUM("eris_thorium_vein", "Eridian Thorium Vein", OreHost.ERIS, 10, 100, 35, "thorium", "uraninite", "pitchblende", "monazite"),
    /**
     * The last constant ends with a semicolon, which closes the constant list so that fields and
     * methods may follow.
     */
    ERIS_TUNGSTEN("eris_tungsten_vein", "Eridian Tungsten Vein", OreHost.ERIS, 10, 80, 30, "tungsten", "scheelite", "tungstate", "molybdenum");

    public static final int GRID = 3;
    public static final int EMPTY_PERCENT = 15;
    public static final int RADIUS = 12;
    public static final int MAX_RADIUS = 20;
    public static final int THICKNESS = 3;
    public static final float DENSITY = 0.45f;

    /**
     * Registry-style identifier for the vein itself, separate from the ore ids it lists.
     */
    public final String id;
    /**
     * Holds the result of Branding.clean applied to the literal, not necessarily the literal text
     * itself.
     */
    public final String displayName;
    /**
     * Matched by reference equality (==) in both static lookups. An equal but distinct host object
     * would not match.
     */
    public final OreHost host;
    /**
     * Inclusive-looking bounds stored as given. In every constant here minY is below maxY, and
     * smallOreRange takes them as the ends of each vein's band.
     */
    public final int minY, maxY;
    /**
     * Values here range from 4 to 120. The methods in this enum never read the weight.
     */
    public final int weight;
    /**
     * The four ore material ids. Only ores() reads them, and it flattens them so that no lookup
     * here depends on which slot a material occupies.
     */
    public final String primary, secondary, between, sporadic;
    /**
     * Null for every constant built with ten arguments. Six entries set a #-prefixed tag, and
     * neither appearsIn nor smallOreRange consults it, so their answers ignore biome limits.
     */
    public final String biomeTag;

    /**
     * Delegates to the full constructor with a null biome tag, so the assignment logic lives in
     * one place.
     */
    OreVein(String id, String displayName, OreHost host, int minY, int maxY,
            int weight, String primary, String secondary,
            String between, String sporadic) {
        this(id, displayName, host, minY, maxY, weight,
                primary, secondary, between, sporadic, null);
    }

    OreVein(String id, String displayName, OreHost host, int minY, int maxY,
            int weight, String primary, String secondary,
            String between, String sporadic, String biomeTag) {
        this.id = id;
        // The display name passes through Branding.clean before storage, so two constants could
        // end up with different stored names than their literals suggest.
        this.displayName = Branding.clean(displayName);
        this.host = host;
        this.minY = minY;
        this.maxY = maxY;
        this.weight = weight;
        this.primary = primary;
        this.secondary = secondary;
        this.between = between;
        this.sporadic = sporadic;
        this.biomeTag = biomeTag;
    }

    /**
     * Returns the same reference as the public host field.
     */
    public OreHost host() {
        return host;
    }

    /**
     * Builds a new immutable four-element list on each call, in primary, secondary, between,
     * sporadic order, with duplicates kept. List.of rejects null elements, so every ore field must
     * be non-null for this call to succeed.
     */
    public List<String> ores() {
        return List.of(primary, secondary, between, sporadic);
    }

    /**
     * Matches with String.equals through List.contains, so the test is exact and case-sensitive.
     * For example, LIMONITE.contains("malachite") is true through its sporadic slot, while
     * "Malachite" would not match.
     */
    public boolean contains(String materialId) {
        return ores().contains(materialId);
    }

    /**
     * Performs a linear scan of every constant in declaration order and stops at the first vein on
     * the host that contains the material. The order therefore affects only how long the scan
     * takes, never the answer. For example, ("naquadah", NETHER) is false, while ("naquadah", END)
     * is true.
     */
    public static boolean appearsIn(String materialId, OreHost host) {
        for (OreVein vein : values()) {
            if (vein.host == host && vein.contains(materialId)) {
                return true;
            }
        }
        return false;
    }

    /** Y range covered by all veins of the host containing the material, or null if none. */
    public static int[] smallOreRange(String materialId, OreHost host) {
        // Sentinels chosen so that the first matching vein replaces both: any minY is at most
        // MAX_VALUE and any maxY is at least MIN_VALUE.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        for (OreVein vein : values()) {
            // The same host and material filter as appearsIn, but with no early exit, since every
            // matching vein can widen the range.
            if (vein.host == host && vein.contains(materialId)) {
                min = Math.min(min, vein.minY);
                max = Math.max(max, vein.maxY);
            }
        }

        // If no vein matched, min is still MAX_VALUE and max is still MIN_VALUE, so min > max and
        // the result is null. Otherwise it returns a new two-element array holding the outer span.
        // Gaps between veins are covered by that span: for gold on the overworld, heights 21 to 29
        // fall inside [-64, 90] although no gold vein reaches them.
        return min > max ? null : new int[] {min, max};
    }
}
