/*
 * Enumerates every cover with its id and in-game name, and groups tier variants under a base
 * constant through kind and rate. Each tier multiplier is a power of four that rises one step per
 * tier, so MV is 4, HV 16 and UV 16384, while untiered covers keep 1. Code that gates by family
 * compares type.kind against a base constant, as the fluid handler does with SHUTTER or BRIM, so a
 * check against a base matches every tier of it.
 */
package com.belvatix.cover;

/** The cover kinds the machines support. The {@link #kind} is the base cover a tier cover belongs to (an
 *  untiered cover is its own kind), and the {@link #rate} is the rate multiplier a tier cover carries (1 for
 *  covers without a tier). */
public enum CoverType {
    // kind = base cover of the family, rate = tier multiplier (1 = no tier)
    CONVEYOR("conveyor_cover", "Conveyor Cover"),
    PUMP("pump_cover", "Pump Cover"),
    ENERGY_DETECTOR("energy_detector_cover", "Energy Detector Cover"),
    ROBOT_ARM("robot_arm_cover", "Robot Arm Cover"),
    FLUID_REGULATOR("fluid_regulator_cover", "Fluid Regulator Cover"),
    ITEM_FILTER("item_filter_cover", "Item Filter Cover"),
    /**
     * The base depot tag keeps an LV prefix in its id and name but not in its constant name, so
     * ids here don't simply follow constant names.
     */
    DEPOT_TAG("lv_depot_tag_cover", "LV Depot Tag"),
    /**
     * A tier constant can name its base only when the base is declared above it, because Java
     * rejects a forward reference to a later enum constant in constructor arguments; DEPOT_TAG on
     * the line above meets this for all three depot tag tiers.
     */
    MV_DEPOT_TAG("mv_depot_tag_cover", "MV Depot Tag", DEPOT_TAG, 4),
    HV_DEPOT_TAG("hv_depot_tag_cover", "HV Depot Tag", DEPOT_TAG, 16),
    EV_DEPOT_TAG("ev_depot_tag_cover", "EV Depot Tag", DEPOT_TAG, 64),
    MV_CONVEYOR("mv_conveyor_cover", "MV Conveyor Cover", CONVEYOR, 4),
    HV_CONVEYOR("hv_conveyor_cover", "HV Conveyor Cover", CONVEYOR, 16),
    MV_PUMP("mv_pump_cover", "MV Pump Cover", PUMP, 4),
    HV_PUMP("hv_pump_cover", "HV Pump Cover", PUMP, 16),
    MV_FLUID_REGULATOR("mv_fluid_regulator_cover", "MV Fluid Regulator Cover", FLUID_REGULATOR, 4),
    HV_FLUID_REGULATOR("hv_fluid_regulator_cover", "HV Fluid Regulator Cover", FLUID_REGULATOR, 16),
    MACHINE_CONTROLLER("machine_controller_cover", "Machine Controller Cover"),
    SHUTTER("shutter_cover", "Shutter Cover"),
    FLUID_FILTER("fluid_filter_cover", "Fluid Filter Cover"),
    ITEM_DETECTOR("item_detector_cover", "Item Detector Cover"),
    FLUID_DETECTOR("fluid_detector_cover", "Fluid Detector Cover"),
    SOLAR("lv_solar_cover", "LV Solar Cover"),
    MV_SOLAR("mv_solar_cover", "MV Solar Cover", SOLAR, 4),
    HV_SOLAR("hv_solar_cover", "HV Solar Cover", SOLAR, 16),
    TAG_FILTER("tag_filter_cover", "Tag Filter Cover"),
    ITEM_VOIDING("item_voiding_cover", "Item Voiding Cover"),
    FLUID_VOIDING("fluid_voiding_cover", "Fluid Voiding Cover"),
    ADVANCED_ENERGY_DETECTOR("advanced_energy_detector_cover", "Advanced Energy Detector Cover"),
    ADVANCED_ITEM_DETECTOR("advanced_item_detector_cover", "Advanced Item Detector Cover"),
    ADVANCED_FLUID_DETECTOR("advanced_fluid_detector_cover", "Advanced Fluid Detector Cover"),
    DRAIN("drain_cover", "Drain Cover"),
    CRAFTING_TABLE("crafting_table_cover", "Crafting Table Cover"),
    SCREEN("screen_cover", "Screen Cover"),
    FACADE("facade_cover", "Facade Cover"),
    INFINITE_WATER("infinite_water_cover", "Infinite Water Cover"),
    WIRELESS_ITEM("wireless_item_cover", "Wireless Item Cover"),
    WIRELESS_FLUID("wireless_fluid_cover", "Wireless Fluid Cover"),
    WIRELESS_REDSTONE("wireless_redstone_cover", "Wireless Redstone Cover"),
    MAINTENANCE_ALARM("maintenance_alarm_cover", "Maintenance Alarm Cover"),
    ACTIVITY_DETECTOR("activity_detector_cover", "Activity Detector Cover"),
    PLAYER_DETECTOR("player_detector_cover", "Player Detector Cover"),
    RECIPE_FILTER("recipe_filter_cover", "Recipe Filter Cover"),
    STEAM_VALVE("steam_valve_cover", "Steam Valve Cover"),
    STORAGE("storage_cover", "Storage Cover"),
    FLUID_TAG_FILTER("fluid_tag_filter_cover", "Fluid Tag Filter Cover"),
    SMART_FILTER("smart_filter_cover", "Smart Item Filter Cover"),
    /**
     * Later tiers of a family sit after unrelated covers rather than next to their base, since
     * grouping comes only from kind and not from declaration order; the rate keeps climbing by
     * four from the last tier above, so EV_CONVEYOR at 64 follows HV_CONVEYOR at 16.
     */
    EV_CONVEYOR("ev_conveyor_cover", "EV Conveyor Cover", CONVEYOR, 64),
    IV_CONVEYOR("iv_conveyor_cover", "IV Conveyor Cover", CONVEYOR, 256),
    LUV_CONVEYOR("luv_conveyor_cover", "LuV Conveyor Cover", CONVEYOR, 1024),
    ZPM_CONVEYOR("zpm_conveyor_cover", "ZPM Conveyor Cover", CONVEYOR, 4096),
    UV_CONVEYOR("uv_conveyor_cover", "UV Conveyor Cover", CONVEYOR, 16384),
    EV_PUMP("ev_pump_cover", "EV Pump Cover", PUMP, 64),
    IV_PUMP("iv_pump_cover", "IV Pump Cover", PUMP, 256),
    LUV_PUMP("luv_pump_cover", "LuV Pump Cover", PUMP, 1024),
    ZPM_PUMP("zpm_pump_cover", "ZPM Pump Cover", PUMP, 4096),
    UV_PUMP("uv_pump_cover", "UV Pump Cover", PUMP, 16384),
    EV_FLUID_REGULATOR("ev_fluid_regulator_cover", "EV Fluid Regulator Cover", FLUID_REGULATOR, 64),
    IV_FLUID_REGULATOR("iv_fluid_regulator_cover", "IV Fluid Regulator Cover", FLUID_REGULATOR, 256),
    LUV_FLUID_REGULATOR("luv_fluid_regulator_cover", "LuV Fluid Regulator Cover", FLUID_REGULATOR, 1024),
    ZPM_FLUID_REGULATOR("zpm_fluid_regulator_cover", "ZPM Fluid Regulator Cover", FLUID_REGULATOR, 4096),
    UV_FLUID_REGULATOR("uv_fluid_regulator_cover", "UV Fluid Regulator Cover", FLUID_REGULATOR, 16384),
    MV_ROBOT_ARM("mv_robot_arm_cover", "MV Robot Arm Cover", ROBOT_ARM, 4),
    HV_ROBOT_ARM("hv_robot_arm_cover", "HV Robot Arm Cover", ROBOT_ARM, 16),
    EV_ROBOT_ARM("ev_robot_arm_cover", "EV Robot Arm Cover", ROBOT_ARM, 64),
    IV_ROBOT_ARM("iv_robot_arm_cover", "IV Robot Arm Cover", ROBOT_ARM, 256),
    LUV_ROBOT_ARM("luv_robot_arm_cover", "LuV Robot Arm Cover", ROBOT_ARM, 1024),
    ZPM_ROBOT_ARM("zpm_robot_arm_cover", "ZPM Robot Arm Cover", ROBOT_ARM, 4096),
    UV_ROBOT_ARM("uv_robot_arm_cover", "UV Robot Arm Cover", ROBOT_ARM, 16384),
    READOUT("readout_cover", "Readout Cover"),
    /**
     * Solar tiers stop at IV with 256, while conveyors, pumps, fluid regulators and robot arms
     * reach UV at 16384.
     */
    EV_SOLAR("ev_solar_cover", "EV Solar Cover", SOLAR, 64),
    IV_SOLAR("iv_solar_cover", "IV Solar Cover", SOLAR, 256),
    ITEM_OVERFLOW_VENT("item_overflow_vent_cover", "Item Overflow Vent Cover"),
    FLUID_OVERFLOW_VENT("fluid_overflow_vent_cover", "Fluid Overflow Vent Cover"),
    ITEM_TALLY("item_tally_cover", "Item Tally Cover"),
    FLUID_TALLY("fluid_tally_cover", "Fluid Tally Cover"),
    POLLUTION_DETECTOR("pollution_detector_cover", "Pollution Detector Cover"),
    /**
     * The semicolon closes the constant list before the fields; BRIM is one of the kinds the fluid
     * handler treats as restricting fluids on a side.
     */
    BRIM("brim_cover", "Brim Cover");

    /** The cover's id. */
    public final String id;
    /** The in-game name. */
    public final String displayName;
    /** The base cover of this cover's family; an untiered cover is its own kind. */
    public final CoverType kind;
    /** The rate multiplier a tier cover carries; 1 for a cover without a tier. */
    public final int rate;

    /**
     * Untiered covers pass a null kind because a constant can't name itself in its own argument
     * list; the other constructor swaps that null for the constant itself, and the rate here is
     * fixed at 1.
     */
    CoverType(String id, String displayName) {
        this(id, displayName, null, 1);
    }

    CoverType(String id, String displayName, CoverType kind, int rate) {
        this.id = id;
        this.displayName = displayName;
        // Replacing null with this means kind is never null, so a base such as CONVEYOR has kind
        // CONVEYOR and family checks need no null guard.
        this.kind = kind == null ? this : kind;
        this.rate = rate;
    }
}
