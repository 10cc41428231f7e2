/*
 * Catalogues every ruin kind as a constant whose generation data is fixed by the constructor into
 * public final fields and never changes afterwards. The helpers only derive values from those
 * fields. serializedName and byName convert between a constant and its lowercase name. area and
 * shown hand off to the era. large sorts by width, and oreBlock builds a block id from the
 * planet's rock and the ore. Overworld, nether and end kinds leave world and ore null. Every
 * planet kind sets both and uses Footing.GROUND.
 */
package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;

/**
 * Every authored ruin and what each one needs from the world to generate: its structure id, era,
 * tier, building shape, size, how far it sinks into the ground, how it meets the world and, for
 * planet ruins, the planet and ore it uses.
 */
public enum RuinKind {
    // structure, era, tier, shape, sizeX, sizeY, sizeZ, sink, footing, world, ore
    COKE_WORKS("ferrant_coke_works",      FerrantEra.OVERWORLD_FIRST,   VoltageTier.ULV,   Shape.COKE_WORKS,     17, 9,  13, 1,  Footing.LAND,        null,             null),
    WINDMILL("ferrant_windmill",          FerrantEra.OVERWORLD_FIRST,   VoltageTier.ULV,   Shape.WINDMILL,       13, 20, 13, 1,  Footing.LAND,        null,             null),
    /**
     * MINE_HEAD sinks 9 blocks, the deepest of any kind, so most of its 22-block height sits below
     * the surface.
     */
    MINE_HEAD("ferrant_mine_head",        FerrantEra.OVERWORLD_FIRST,   VoltageTier.LV,    Shape.MINE_HEAD,      15, 22, 15, 9,  Footing.LAND,        null,             null),
    /**
     * At 23 blocks wide this depot stays below the 25-block threshold of large(), unlike the two
     * OVERWORLD_RETURN kinds below it.
     */
    RAIL_DEPOT("ferrant_rail_depot",      FerrantEra.OVERWORLD_FIRST,   VoltageTier.MV,    Shape.RAIL_DEPOT,     23, 11, 15, 1,  Footing.LAND,        null,             null),
    /**
     * At 29 by 29 this is the widest footprint in the table, and it is one of the few kinds with a
     * sink other than 0, 1 or a mine depth.
     */
    ROCKET_YARD("ferrant_rocket_yard",    FerrantEra.OVERWORLD_RETURN,  VoltageTier.IV,    Shape.ROCKET_YARD,    29, 26, 29, 3,  Footing.LAND,        null,             null),
    FACTORY_HALL("ferrant_factory_hall",  FerrantEra.OVERWORLD_RETURN,  VoltageTier.EV,    Shape.FACTORY_HALL,   27, 14, 21, 1,  Footing.LAND,        null,             null),
    /**
     * LAVA_PUMP is the only kind with sink 0 and the only LAVA_SEA footing, so its body starts
     * level with its base.
     */
    LAVA_PUMP("ferrant_lava_pump",        FerrantEra.NETHER,            VoltageTier.MV,    Shape.LAVA_PUMP,      15, 13, 15, 0,  Footing.LAVA_SEA,    null,             null),
    /**
     * BASALT_QUARRY and NETHER_REFINERY are the only CAVERN kinds. The quarry's sink of 6 buries
     * part of its 16-block height.
     */
    BASALT_QUARRY("ferrant_basalt_quarry",FerrantEra.NETHER,            VoltageTier.MV,    Shape.BASALT_QUARRY,  19, 16, 19, 6,  Footing.CAVERN,      null,             null),
    NETHER_REFINERY("ferrant_nether_refinery", FerrantEra.NETHER,       VoltageTier.HV,    Shape.NETHER_REFINERY, 19, 13, 17, 1, Footing.CAVERN,      null,             null),
    /**
     * The three END kinds are the only ISLAND footings.
     */
    VOID_LAB("ferrant_void_lab",          FerrantEra.END,               VoltageTier.EV,    Shape.VOID_LAB,       15, 11, 15, 1,  Footing.ISLAND,      null,             null),
    CRYSTAL_ARRAY("ferrant_crystal_array",FerrantEra.END,               VoltageTier.EV,    Shape.CRYSTAL_ARRAY,  19, 14, 19, 1,  Footing.ISLAND,      null,             null),
    SUPPLY_DEPOT("ferrant_supply_depot",  FerrantEra.END,               VoltageTier.HV,    Shape.SUPPLY_DEPOT,   17, 10, 15, 1,  Footing.ISLAND,      null,             null),
    /**
     * Each planet uses the same sizes for a given shape: every HABITAT is 21x10x21 with sink 1.
     */
    LUNAR_HABITAT("ferrant_lunar_habitat",      FerrantEra.MOON, VoltageTier.EV,  Shape.HABITAT,   21, 10, 21, 1, Footing.GROUND, PlanetTheme.MOON,      "ilmenite"),
    /**
     * Planet MINE kinds sink 7, except the larger Europan drill, which sinks 8.
     */
    LUNAR_STRIP_MINE("ferrant_lunar_strip_mine",FerrantEra.MOON, VoltageTier.EV,  Shape.MINE,      19, 17, 19, 7, Footing.GROUND, PlanetTheme.MOON,      "ilmenite"),
    /**
     * Every planet LAB is 17x12x17 with sink 1.
     */
    LUNAR_OBSERVATORY("ferrant_lunar_observatory", FerrantEra.MOON, VoltageTier.EV, Shape.LAB,    17, 12, 17, 1, Footing.GROUND, PlanetTheme.MOON,      "bauxite"),
    MARTIAN_LANDING_FIELD("ferrant_martian_landing_field", FerrantEra.MARS, VoltageTier.EV, Shape.HABITAT, 21, 10, 21, 1, Footing.GROUND, PlanetTheme.MARS, "hematite"),
    MARTIAN_HEMATITE_MINE("ferrant_martian_hematite_mine", FerrantEra.MARS, VoltageTier.IV, Shape.MINE,    19, 17, 19, 7, Footing.GROUND, PlanetTheme.MARS, "hematite"),
    MARTIAN_REACTOR_LAB("ferrant_martian_reactor_lab", FerrantEra.MARS, VoltageTier.IV, Shape.LAB,       17, 12, 17, 1, Footing.GROUND, PlanetTheme.MARS, "uraninite"),
    ASTEROID_HABITAT("ferrant_asteroid_habitat",   FerrantEra.ASTEROIDS, VoltageTier.IV, Shape.HABITAT,  21, 10, 21, 1, Footing.GROUND, PlanetTheme.ASTEROIDS, "pentlandite"),
    ASTEROID_SMELTER("ferrant_asteroid_smelter",   FerrantEra.ASTEROIDS, VoltageTier.LuV, Shape.FOUNDRY, 21, 13, 19, 1, Footing.GROUND, PlanetTheme.ASTEROIDS, "pentlandite"),
    ASTEROID_ASSAY_LAB("ferrant_asteroid_assay_lab", FerrantEra.ASTEROIDS, VoltageTier.LuV, Shape.LAB,   17, 12, 17, 1, Footing.GROUND, PlanetTheme.ASTEROIDS, "cooperite"),
    VENUSIAN_SHELTER("ferrant_venusian_shelter",      FerrantEra.VENUS, VoltageTier.IV,  Shape.HABITAT,   21, 10, 21, 1, Footing.GROUND, PlanetTheme.VENUS, "sulfur"),
    VENUSIAN_ACID_WORKS("ferrant_venusian_acid_works",FerrantEra.VENUS, VoltageTier.LuV, Shape.REFINERY,  21, 17, 19, 1, Footing.GROUND, PlanetTheme.VENUS, "sulfur"),
    VENUSIAN_TEST_LAB("ferrant_venusian_test_lab",    FerrantEra.VENUS, VoltageTier.LuV, Shape.LAB,       17, 12, 17, 1, Footing.GROUND, PlanetTheme.VENUS, "scheelite"),
    MERCURIAN_SHADE_CAMP("ferrant_mercurian_shade_camp",     FerrantEra.MERCURY, VoltageTier.IV,  Shape.HABITAT, 21, 10, 21, 1, Footing.GROUND, PlanetTheme.MERCURY, "ilmenite"),
    MERCURIAN_SOLAR_FOUNDRY("ferrant_mercurian_solar_foundry",FerrantEra.MERCURY, VoltageTier.LuV, Shape.FOUNDRY, 21, 13, 19, 1, Footing.GROUND, PlanetTheme.MERCURY, "scheelite"),
    MERCURIAN_CHARGE_LAB("ferrant_mercurian_charge_lab",     FerrantEra.MERCURY, VoltageTier.LuV, Shape.LAB,     17, 12, 17, 1, Footing.GROUND, PlanetTheme.MERCURY, "cinnabar"),
    IONIAN_CAMP("ferrant_ionian_camp",            FerrantEra.IO, VoltageTier.LuV,  Shape.HABITAT,    21, 10, 21, 1, Footing.GROUND, PlanetTheme.IO, "galena"),
    IONIAN_SULFUR_WORKS("ferrant_ionian_sulfur_works", FerrantEra.IO, VoltageTier.ZPM, Shape.REFINERY, 27, 19, 25, 1, Footing.GROUND, PlanetTheme.IO, "sulfur"),
    IONIAN_TANTALUM_LAB("ferrant_ionian_tantalum_lab", FerrantEra.IO, VoltageTier.ZPM, Shape.LAB,     17, 12, 17, 1, Footing.GROUND, PlanetTheme.IO, "tantalite"),
    EUROPAN_CAMP("ferrant_europan_camp",          FerrantEra.EUROPA, VoltageTier.LuV,  Shape.HABITAT,  21, 10, 21, 1, Footing.GROUND, PlanetTheme.EUROPA, "rock_salt"),
    /**
     * At 25 wide this is the smallest kind that still counts as large().
     */
    EUROPAN_ICE_DRILL("ferrant_europan_ice_drill",FerrantEra.EUROPA, VoltageTier.ZPM,  Shape.MINE,     25, 20, 25, 8, Footing.GROUND, PlanetTheme.EUROPA, "magnesite"),
    EUROPAN_LISTENING_POST("ferrant_europan_listening_post", FerrantEra.EUROPA, VoltageTier.ZPM, Shape.LAB, 17, 12, 17, 1, Footing.GROUND, PlanetTheme.EUROPA, "spodumene"),
    TITANIAN_CAMP("ferrant_titanian_camp",        FerrantEra.TITAN, VoltageTier.LuV,  Shape.HABITAT,   21, 10, 21, 1, Footing.GROUND, PlanetTheme.TITAN, "barite"),
    TITANIAN_METHANE_REFINERY("ferrant_titanian_methane_refinery", FerrantEra.TITAN, VoltageTier.ZPM, Shape.REFINERY, 27, 19, 25, 1, Footing.GROUND, PlanetTheme.TITAN, "graphite"),
    TITANIAN_FUEL_LAB("ferrant_titanian_fuel_lab",FerrantEra.TITAN, VoltageTier.ZPM,  Shape.LAB,      17, 12, 17, 1, Footing.GROUND, PlanetTheme.TITAN, "graphite"),
    PLUTONIAN_CAMP("ferrant_plutonian_camp",      FerrantEra.PLUTO, VoltageTier.ZPM,   Shape.HABITAT,  21, 10, 21, 1, Footing.GROUND, PlanetTheme.PLUTO, "uraninite"),
    PLUTONIAN_VELTRIUM_WORKS("ferrant_plutonian_veltrium_works", FerrantEra.PLUTO, VoltageTier.UV, Shape.FOUNDRY, 27, 15, 25, 1, Footing.GROUND, PlanetTheme.PLUTO, "naquadah"),
    PLUTONIAN_DEEP_ARRAY("ferrant_plutonian_deep_array", FerrantEra.PLUTO, VoltageTier.UV, Shape.LAB,   17, 12, 17, 1, Footing.GROUND, PlanetTheme.PLUTO, "monazite");

    /** Which kind of building a ruin is. */
    public enum Shape {
        COKE_WORKS,
        WINDMILL,
        MINE_HEAD,
        RAIL_DEPOT,
        ROCKET_YARD,
        FACTORY_HALL,
        LAVA_PUMP,
        BASALT_QUARRY,
        NETHER_REFINERY,
        VOID_LAB,
        CRYSTAL_ARRAY,
        SUPPLY_DEPOT,
        /**
         * Only planet kinds use the last five shapes, and several planets share each one. The
         * shapes above are each used by exactly one kind with the same name.
         */
        HABITAT,
        MINE,
        REFINERY,
        FOUNDRY,
        LAB
    }

    /** How the ruin meets the world. */
    public enum Footing {
        /**
         * Only the overworld kinds use LAND, and only planet kinds use GROUND.
         */
        LAND,
        CAVERN,
        LAVA_SEA,
        ISLAND,
        GROUND
    }

    /**
     * Doubles as the loot table id, because lootTable() returns this same string.
     */
    public final String structure;
    /**
     * Both area() and shown() read through this field, so kinds of the same era share an area.
     */
    public final FerrantEra era;
    public final VoltageTier tier;
    public final Shape shape;
    /**
     * Only sizeX feeds large(). sizeY and sizeZ are stored for the builder and play no part in
     * that check.
     */
    public final int sizeX, sizeY, sizeZ;
    /** How far the body is sunk into the ground. */
    public final int sink;
    public final Footing footing;
    /** The planet whose rock and ore this ruin uses; null for ruins off the planets. */
    public final PlanetTheme world;
    /** The ore this ruin prospects for; null for ruins off the planets. */
    public final String ore;

    /**
     * Arguments follow the column order given in the comment above the constants.
     */
    RuinKind(String structure, FerrantEra era, VoltageTier tier, Shape shape,
            int sizeX, int sizeY, int sizeZ, int sink, Footing footing,
            PlanetTheme world, String ore) {
        this.structure = structure;
        this.era = era;
        this.tier = tier;
        this.shape = shape;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.sink = sink;
        this.footing = footing;
        this.world = world;
        this.ore = ore;
    }

    /**
     * Lowercases the constant name with Locale.ROOT, so the result never depends on the server's
     * locale. For example, LUNAR_HABITAT gives "lunar_habitat", which differs from its structure
     * id "ferrant_lunar_habitat".
     */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reverses serializedName. valueOf throws IllegalArgumentException for a name that matches no
     * constant, and a null name throws before the lookup.
     */
    public static RuinKind byName(String name) {
        return RuinKind.valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** The area of this ruin's era. */
    public RuinArea area() {
        // The era decides the area, so moving a kind to another era also moves it to that era's
        // area.
        return era.area;
    }

    /** The tier shown for this ruin, as its era maps it. */
    public VoltageTier shown() {
        // Passes the stored tier through the era, so the shown tier can differ from the tier
        // field.
        return era.shown(tier);
    }

    /** Whether the ruin is at least 25 blocks wide. */
    public boolean large() {
        // ROCKET_YARD (29) and EUROPAN_ICE_DRILL (25) pass this check, while RAIL_DEPOT (23) and
        // every 21-wide planet habitat fail it.
        return sizeX >= 25;
    }

    /** The planet's ore block for the builder to stamp — {@code belvatix:<rock>_rock_<ore>_ore}. */
    public String oreBlock() {
        // Null for every ruin off the planets. For LUNAR_HABITAT this is "belvatix:" + the
        // moon's rock + "_rock_ilmenite_ore".
        return world == null || ore == null ? null
                : "belvatix:" + world.rock + "_rock_" + ore + "_ore";
    }

    /** Same id as the structure. */
    public String lootTable() {
        // WINDMILL, for example, yields "ferrant_windmill" for both its structure and its loot
        // table.
        return structure;
    }
}
