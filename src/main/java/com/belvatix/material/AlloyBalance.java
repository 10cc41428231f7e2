/*
 * Holds, as immutable tables, where each side-branch alloy sits among the voltage tiers and which
 * recipes it changes. TIERS pairs each alloy from Alloys with one tier and a free-text use. SWAPS
 * lists fourteen recipes, each with a recipe id, a result id and before and after text; only the
 * tungsten grinding head entry has replaces set to true. A Swap's tier belongs to its recipe and
 * can differ from the alloy's own: tantalum hafnium carbide is IV in TIERS but feeds a LuV casing,
 * and permalloy, listed at LV, also feeds MV and HV sensors. Recipe ids may carry a folder prefix
 * such as "assembling/" or "polarizing/", while result ids never do.
 */
package com.belvatix.material;

import com.belvatix.energy.VoltageTier;

import java.util.List;

/**
 * Balance record for the side-branch alloys: the voltage tier each alloy belongs to
 * and what it is used for, plus every recipe an alloy feeds, with what that recipe
 * took before and what it takes with the alloy.
 */
public final class AlloyBalance {

    /** An alloy's voltage tier and what it is used for. */
    public record Tier(TechMaterial alloy, VoltageTier tier, String use) {}

    /**
     * Ten entries, one for each constant in Alloys.ALL, ordered by tier from LV up to IV rather
     * than in the order of ALL. Nothing here parses the use strings, but their yields match SWAPS.
     * Maraging steel's "eight at a time" is the launch pad going from 4 to 8 pads for 3 plates.
     * Nickel superalloy's three turbine casings from 8 plates cut the cost from 4 plates a casing
     * to about 2.67. List.of gives an unmodifiable list and throws NullPointerException during
     * class initialization if an alloy constant is null.
     */
    public static final List<Tier> TIERS = List.of(
            new Tier(Alloys.BEARING_BRONZE, VoltageTier.LV,
                    "bearing rings: three Steel Shafts from three steel rods"),
            new Tier(Alloys.BERYLLIUM_COPPER, VoltageTier.LV,
                    "springs for LV and MV Robot Arms"),
            new Tier(Alloys.PERMALLOY, VoltageTier.LV,
                    "plates for LV, MV and HV Sensors"),
            new Tier(Alloys.ALNICO, VoltageTier.MV,
                    "a Magnetic Alnico Rod: a medium magnet for MV motors"),
            new Tier(Alloys.MARAGING_STEEL, VoltageTier.HV,
                    "Launch Pads, eight at a time"),
            new Tier(Alloys.IRON_NICKEL_SUPERALLOY, VoltageTier.HV,
                    "Heater Casings for the Industrial Fluid Heater, four at a time"),
            new Tier(Alloys.TUNGSTEN_CARBIDE, VoltageTier.EV,
                    "the Tungsten Grinding Head's cutting plates"),
            new Tier(Alloys.GRADE_5_TITANIUM, VoltageTier.EV,
                    "a Tier 2 Rocket body of three dense plates, not four"),
            new Tier(Alloys.NICKEL_SUPERALLOY, VoltageTier.EV,
                    "Titanium Turbine Casings (three at a time) and Advanced Reactor Heat Sinks"),
            new Tier(Alloys.TANTALUM_HAFNIUM_CARBIDE, VoltageTier.IV,
                    "Plasma Turbine Casings, three at a time")
    );

    /** One recipe an alloy feeds: what it took before and what it takes with the alloy. */
    public record Swap(String recipe, String result, TechMaterial alloy, VoltageTier tier,
                       boolean replaces, String before, String after) {}

    /** The recipes the alloys feed into. */
    public static final List<Swap> SWAPS = List.of(
            new Swap("tungsten_grinding_head", "tungsten_grinding_head",
                    Alloys.TUNGSTEN_CARBIDE, VoltageTier.EV, true,
                    "4 tungsten steel plates, 4 diamonds, a Diamond Grinding Head",
                    "4 tungsten carbide plates, 4 diamonds, a Diamond Grinding Head"),
            new Swap("titanium_turbine_casing_from_nickel_superalloy", "titanium_turbine_casing",
                    Alloys.NICKEL_SUPERALLOY, VoltageTier.EV, false,
                    "8 titanium plates and an EV Motor: 2 casings",
                    "8 nickel superalloy plates and an EV Motor: 3 casings"),
            new Swap("advanced_reactor_heat_sink_from_nickel_superalloy",
                    "advanced_reactor_heat_sink", Alloys.NICKEL_SUPERALLOY, VoltageTier.EV, false,
                    "4 tungsten steel plates, 2 diamonds, 2 silver plates, a Reactor Heat Sink",
                    "the same with 4 nickel superalloy plates"),
            new Swap("heater_casing_from_iron_nickel_superalloy", "heater_casing",
                    Alloys.IRON_NICKEL_SUPERALLOY, VoltageTier.HV, false,
                    "5 invar plates and a Steel Frame: 2 casings",
                    "5 iron-nickel superalloy plates and a Steel Frame: 4 casings"),
            new Swap("assembling/tier_2_rocket_from_grade_5_titanium", "tier_2_rocket",
                    Alloys.GRADE_5_TITANIUM, VoltageTier.EV, false,
                    "4 dense titanium plates (and the rest)",
                    "3 dense Grade 5 titanium plates (and the rest)"),
            new Swap("launch_pad_from_maraging_steel", "launch_pad",
                    Alloys.MARAGING_STEEL, VoltageTier.HV, false,
                    "3 steel plates, smooth stone, black concrete: 4 pads",
                    "3 maraging steel plates, the same: 8 pads"),
            new Swap("lv_robot_arm_with_beryllium_copper", "lv_robot_arm",
                    Alloys.BERYLLIUM_COPPER, VoltageTier.LV, false,
                    "2 steel springs", "2 beryllium copper springs"),
            new Swap("mv_robot_arm_with_beryllium_copper", "mv_robot_arm",
                    Alloys.BERYLLIUM_COPPER, VoltageTier.MV, false,
                    "2 aluminium springs", "2 beryllium copper springs"),
            new Swap("lv_sensor_with_permalloy", "lv_sensor",
                    Alloys.PERMALLOY, VoltageTier.LV, false,
                    "4 steel plates", "4 permalloy plates"),
            new Swap("mv_sensor_with_permalloy", "mv_sensor",
                    Alloys.PERMALLOY, VoltageTier.MV, false,
                    "4 aluminium plates", "4 permalloy plates"),
            new Swap("hv_sensor_with_permalloy", "hv_sensor",
                    Alloys.PERMALLOY, VoltageTier.HV, false,
                    "4 stainless steel plates", "4 permalloy plates"),
            new Swap("polarizing/magnetic_alnico_rod", "magnetic_alnico_rod",
                    Alloys.ALNICO, VoltageTier.MV, false,
                    "magnetic steel or cobalt rods (medium magnets)",
                    "an alnico rod polarized: a third medium magnet"),
            new Swap("steel_shaft_with_bearing_bronze", "steel_shaft",
                    Alloys.BEARING_BRONZE, VoltageTier.LV, false,
                    "3 steel rods: 2 shafts", "3 steel rods and 2 bearing bronze rings: 3 shafts"),
            new Swap("plasma_turbine_casing_from_tantalum_hafnium_carbide", "plasma_turbine_casing",
                    Alloys.TANTALUM_HAFNIUM_CARBIDE, VoltageTier.LuV, false,
                    "8 tungsten steel plates and a LuV Motor: 2 casings",
                    "8 tantalum hafnium carbide plates and a LuV Motor: 3 casings")
    );

    /** Duration and energy of polarizing the Magnetic Alnico Rod. */
    public static final int ALNICO_POLARIZE_TICKS = 100;
    /**
     * Pairs with ALNICO_POLARIZE_TICKS for the "polarizing/magnetic_alnico_rod" entry in SWAPS.
     * Swap records carry no duration or energy, so these two ints are the only place that cost is
     * held. Both are compile-time constants, so code compiled against them keeps the old values
     * until that code is itself recompiled.
     */
    public static final int ALNICO_POLARIZE_EU = 16;

    /**
     * Private so the class can't be instantiated; it only holds static tables and constants.
     */
    private AlloyBalance() {}
}
