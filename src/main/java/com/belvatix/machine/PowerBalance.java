package com.belvatix.machine;

import com.belvatix.fluid.FluidKind;

/** Balance constants for generators, machines and tools. */
public final class PowerBalance {
    /** Fluid-fed generators' tank and intake buffer. */
    public static final int FLUID_GENERATOR_TANK = 16_000;
    public static final int FLUID_GENERATOR_BUFFER_PACKETS = 64;

    /** Gas turbine output bonus. */
    public static final int GAS_TURBINE_BONUS_PERCENT = 125;
    /** The large gas turbine's output percentage. */
    public static final int LARGE_GAS_TURBINE_PERCENT = 157;

    /** Turbine flow ratio and efficiency. */
    public static final double TURBINE_LOOSE_FLOW = 1.5;
    /**
     * This efficiency goes with TURBINE_LOOSE_FLOW; they are declared as one pair.
     */
    public static final double TURBINE_LOOSE_EFFICIENCY = 0.85;

    /** Purifier throughput per second. */
    public static final int PURIFIER_CLEAN_PER_SECOND = 1500;

    /** Fuel cell output percentages and caps. */
    public static final int FUEL_CELL_PERCENT = 175;
    public static final int LARGE_FUEL_CELL_PERCENT = 125;
    /**
     * The large fuel cell and large semi-fluid generator share the same 4,096 EU cap.
     */
    public static final int LARGE_FUEL_CELL_MAX_EU = 4096;
    /** The large semi-fluid generator's output percentage and cap. */
    public static final int LARGE_SEMI_FLUID_PERCENT = 125;
    public static final int LARGE_SEMI_FLUID_MAX_EU = 4096;
    /** Large semi-fluid generator pollution. */
    public static final int POLLUTION_LARGE_SEMI_FLUID = 1_280;
    /** The large rocket engine's output cap. */
    public static final int LARGE_ROCKET_MAX_EU = 32_768;
    /** Intakes around the rocket engine. */
    public static final int ROCKET_INTAKES = 8;
    /** Rocket engine pollution. */
    public static final int POLLUTION_ROCKET_ENGINE = 320;
    /** Rocket engine output percentage. */
    public static final int ROCKET_ENGINE_PERCENT = 80;
    /** Plasma generator output percentage. */
    public static final int PLASMA_GENERATOR_PERCENT = 50;

    /** Rocket engine pollution at LV. */
    public static final int POLLUTION_ROCKET_ENGINE_LV = 5;
    /**
     * Semi-fluid values per fuel: heavy fuel is highest at 60, biomass lowest at 8.
     */
    public static final int SEMI_FLUID_OIL = 16;
    public static final int SEMI_FLUID_CREOSOTE = 12;
    public static final int SEMI_FLUID_HEAVY_FUEL = 60;
    public static final int SEMI_FLUID_BIOMASS = 8;

    /** Per-use costs of hand tools and scanners. */
    public static final int HAND_TOOL_EU_PER_USE = 50;
    public static final int SCANNER_EU_PER_SCAN = 200;

    /** Rain drain amount. */
    public static final int DRAIN_RAIN_MB = 50;

    /** Infinite-water source amount. */
    public static final int INFINITE_WATER_MB = 16_000;

    /** Isotope generator fuels: EU and duration. */
    public static final int ISOTOPE_WASTE_EU = 16;
    /**
     * Each isotope EU value pairs with the tick count below it. Spent fuel doubles both numbers of
     * waste fuel; material fuel is a quarter of waste EU over half its ticks.
     */
    public static final int ISOTOPE_WASTE_TICKS = 12_000;
    public static final int ISOTOPE_SPENT_EU = 32;
    public static final int ISOTOPE_SPENT_TICKS = 24_000;
    public static final int ISOTOPE_MATERIAL_EU = 4;
    public static final int ISOTOPE_MATERIAL_TICKS = 6_000;
    /** Isotope generator buffer size. */
    public static final int ISOTOPE_BUFFER_PACKETS = 40;
    /** Plasma generator EU per plasma type; 0 for other fluids. */
    public static int plasmaEu(FluidKind kind) {
        // 0 marks a non-plasma fluid, so callers can test for a positive value.
        return switch (kind) {
            case HELIUM_PLASMA -> 16_384;
            case NITROGEN_PLASMA -> 8_192;
            case OXYGEN_PLASMA -> 10_240;
            case ARGON_PLASMA -> 20_480;
            case IRON_PLASMA -> 24_576;
            case NICKEL_PLASMA -> 32_768;
            default -> 0;
        };
    }

    /** Rocket fuel EU per fluid type; 0 for other fluids. */
    public static int rocketFuelEu(FluidKind kind) {
        // 0 marks a fluid that is not rocket fuel.
        return switch (kind) {
            case ROCKET_KEROSENE -> 160;
            case HYDRAZINE -> 400;
            case NAQUADAH_ROCKET_FUEL -> 15_000;
            case ENRICHED_ROCKET_FUEL -> 35_000;
            case PLASMA_PROPELLANT -> 100_000;
            default -> 0;
        };
    }

    /** Energy laser amps per tier, and range. */
    public static final int[] LASER_AMPS = {256, 1_024, 4_096};
    public static final int LASER_RANGE = 256;

    /** Infuser amps. */
    public static final int INFUSER_AMPS = 16;

    /** FE item charge amps. */
    public static final int FE_ITEM_CHARGE_AMPS = 4;

    /** Tesla tower range and amps. */
    public static final int TESLA_RANGE = 32;
    public static final int TESLA_AMPS = 16;
    /** Tesla loss distance, in blocks. */
    public static final int TESLA_LOSS_BLOCKS = 16;
    /** Ticks between tesla rescans. */
    public static final int TESLA_RESCAN = 100;

    /** Solar tower: mirror range, mirror cap, heat per mirror and recount interval. */
    public static final int SOLAR_TOWER_RANGE = 12;
    public static final int SOLAR_TOWER_MAX_MIRRORS = 64;
    /**
     * The mirror cap limits tower heat to 64 × 32 = 2,048.
     */
    public static final int SOLAR_TOWER_HEAT_PER_MIRROR = 32;
    public static final int SOLAR_TOWER_RECOUNT = 100;

    /** Thermal boiler lava use, steam yields and dust chance. */
    public static final int THERMAL_BOILER_LAVA_PER_TICK = 40;
    /**
     * At 40 lava per tick and 60 steam per lava, the boiler makes 2,400 steam per tick on lava.
     */
    public static final int THERMAL_BOILER_STEAM_PER_LAVA = 60;
    public static final int THERMAL_BOILER_STEAM_PER_PAHOEHOE = 20;
    public static final float THERMAL_BOILER_DUST_CHANCE = 0.25f;

    /** Lava filter uses. */
    public static final int LAVA_FILTER_USES = 64;

    /** Fishing pond: ticks per roll, EU per roll and bait luck. */
    public static final int FISHING_POND_TICKS = 100;
    public static final int FISHING_POND_EU_PER_ROLL = 16;
    public static final float FISHING_POND_BAIT_LUCK = 2.0f;

    /** Exhaust port percentages by tier. */
    public static final int[] EXHAUST_PORT_PERCENT = {20, 15, 10, 7, 5, 3, 2, 1};

    /** Steam valve rates by tier. */
    public static final int[] STEAM_VALVE_RATES = {5, 20, 80, 320, 1280};

    /** Player detector range. */
    public static final int PLAYER_DETECTOR_RANGE = 8;
    /** Chunk loader draw and radius. */
    public static final int CHUNK_LOADER_EU_PER_TICK = 64;
    public static final int CHUNK_LOADER_RADIUS = 1;

    /** Magnet range and cost per item. */
    public static final int MAGNET_RANGE = 8;
    public static final int MAGNET_EU_PER_ITEM = 16;

    /** Boots: EU per point of fall damage, jump cost and jump boost. */
    public static final int BOOTS_EU_PER_FALL_HEALTH = 64;
    public static final int BOOTS_JUMP_EU = 32;
    public static final double BOOTS_JUMP_BOOST = 0.25;
    /** Auto-crafter EU and ticks per craft. */
    public static final int AUTO_CRAFT_EU = 256;
    public static final int AUTO_CRAFT_TICKS = 10;
    /** Gas collector rate and draw at LV, and tank size. */
    public static final int GAS_COLLECTOR_MB_LV = 50;
    public static final int GAS_COLLECTOR_EU_LV = 16;
    public static final int GAS_COLLECTOR_TANK = 64_000;

    /** Bone meals per fertilizer. */
    public static final int FERTILIZER_BONE_MEALS = 3;

    /** Geiger counter draw. */
    public static final int GEIGER_EU_PER_TICK = 1;

    /** Canned food nutrition and saturation. */
    public static final int CANNED_NUTRITION = 2;
    public static final float CANNED_SATURATION = 0.4f;
    /** Powered mining tools: per-block charge by tier. */
    public static final int MV_DRILL_EU_PER_BLOCK = 64;
    public static final int MV_CHAINSAW_EU_PER_BLOCK = 64;
    public static final int HV_CHAINSAW_EU_PER_BLOCK = 128;
    public static final int EV_DRILL_EU_PER_BLOCK = 256;
    public static final int IV_DRILL_EU_PER_BLOCK = 512;
    public static final int EV_CHAINSAW_EU_PER_BLOCK = 256;
    public static final int IV_CHAINSAW_EU_PER_BLOCK = 512;

    /** Geothermal generator EU from lava. */
    public static final int GEOTHERMAL_LAVA_EU = 20;

    /** Generator pollution at LV. */
    public static final int POLLUTION_GAS_TURBINE_LV = 10;
    public static final int POLLUTION_SEMI_FLUID_LV = 40;

    public static final int RESTRICTIVE_PIPE_COST = 100;

    /** Heat exchanger steam yields and fluid use per tick. */
    public static final int EXCHANGER_LAVA_STEAM = 80;
    public static final int EXCHANGER_LAVA_PER_TICK = 50;
    public static final int EXCHANGER_PLASMA_STEAM = 8_000;
    /**
     * Plasma gives 100× lava's steam yield while using 1/25 of lava's intake per tick.
     */
    public static final int EXCHANGER_PLASMA_PER_TICK = 2;
    public static final int EXCHANGER_HOT_COOLANT_PER_TICK = 256;

    /** Solar panel outputs. */
    public static final int SOLAR_EV = 512;
    public static final int SOLAR_IV = 2_048;

    /** Energy storage item capacities. */
    public static final int ENERGY_ORB_CAPACITY = 25_600_000;
    /**
     * Each storage item holds 4× the one before: 25.6M, 102.4M, 409.6M. One more ×4
     * (1,638,400,000) still fits in an int; the one after that would overflow.
     */
    public static final int LAPOTRON_CRYSTAL_CAPACITY = 102_400_000;
    public static final int ENERGY_CLUSTER_CAPACITY = 409_600_000;

    /** Item buffer size at LV. */
    public static final int ITEM_BUFFER_LV = 8;

    /** Oxygen tanks, suit use and distributor. */
    public static final int OXYGEN_TANK_MB = 6_000;
    public static final int LARGE_OXYGEN_TANK_MB = 16_000;
    public static final int SUIT_OXYGEN_PER_TICK = 1;
    public static final int OXYGEN_DISTRIBUTOR_EU_PER_TICK = 32;
    public static final int OXYGEN_DISTRIBUTOR_TANK = 16_000;
    /** Oxygen room size cap and blocks filled per mB. */
    public static final int OXYGEN_ROOM_MAX = 2_048;
    /**
     * At 64 blocks per mB, a room at the 2,048-block cap needs 32 mB.
     */
    public static final int OXYGEN_ROOM_BLOCKS_PER_MB = 64;

    /** Pipeline item and fluid throughput, and tank size. */
    public static final int PIPELINE_ITEMS_PER_SECOND = 64;
    public static final int PIPELINE_MB_PER_TICK = 1_000;
    public static final int PIPELINE_TANK = 32_000;

    /** Power line voltage cap and amps. */
    public static final int POWER_LINE_MAX_VOLTAGE = 8_192;
    public static final int POWER_LINE_AMPS = 16;

    /** Power line losses. */
    public static final int POWER_LINE_BLOCKS_PER_PERCENT = 100;
    /**
     * At 100 blocks per percent, the 50% loss cap is reached at 5,000 blocks.
     */
    public static final int POWER_LINE_MAX_LOSS = 50;

    /** Engine boost from liquid oxygen. */
    public static final int ENGINE_LIQUID_OXYGEN_BOOST = 4;

    /** Pump radius, interval, cost and tank. */
    public static final int PUMP_RADIUS_LV = 8;
    public static final int PUMP_INTERVAL_LV = 20;
    public static final int PUMP_EU_PER_BLOCK_AMPS = 4;
    public static final int PUMP_TANK = 16_000;

    /** Miner radius, interval and cost. */
    public static final int MINER_RADIUS_LV = 8;
    public static final int MINER_INTERVAL_LV = 16;
    public static final int MINER_EU_PER_ORE_AMPS = 4;

    /** Drill interval and cost per ore. */
    public static final int DRILL_INTERVAL = 4;
    public static final int DRILL_EU_PER_ORE = 8_192;
    /** Drill water use per ore. */
    public static final int DRILL_WATER_PER_ORE = 100;

    /** Void miner interval, lubricant and water use. */
    public static final int VOID_MINER_INTERVAL = 20;
    public static final int VOID_MINER_LUBRICANT = 100;
    /**
     * The void miner uses 10× as much water as lubricant.
     */
    public static final int VOID_MINER_WATER = 1_000;

    /** Mass fabricator EU per mB, plain and amplified. */
    public static final int MASS_FAB_EU_PER_MB = 100_000;
    /**
     * Amplified fabrication costs a fifth of the plain rate.
     */
    public static final int MASS_FAB_EU_PER_MB_AMPLIFIED = 20_000;

    /** Matter catalyst tank, catalyst per scrap, and replicator cost. */
    public static final int MATTER_CATALYST_TANK = 16_000;
    public static final int CATALYST_PER_SCRAP = 1;
    public static final int REPLICATOR_EU_PER_MB = 2_048;

    /** UU tank size. */
    public static final int UU_TANK = 16_000;

    /** Naquadah reactor fuel EU. */
    public static final int NAQUADAH_FUEL_EU = 20_000;
    /**
     * Naquadria carries 4× the EU of naquadah fuel.
     */
    public static final int NAQUADRIA_EU = 80_000;
    /** Large naquadah reactor output percentage and cap. */
    public static final int LARGE_NAQUADAH_PERCENT = 150;
    /**
     * 131,072 is 2¹⁷.
     */
    public static final int LARGE_NAQUADAH_MAX_EU = 131_072;
    /** Large naquadah reactor EU per unit of coolant. */
    public static final int LARGE_NAQUADAH_EU_PER_COOLANT = 2_048;

    /**
     * This class holds only constants and helpers, so it has no instances.
     */
    private PowerBalance() {
    }
}
