/*
 * Holds electric balance numbers as static constants plus a few static helpers, and is never
 * instantiated. Per-tier machine stats are records collected in MACHINE_TIERS, which stats()
 * searches, with the ULV tier answered separately by STEAM. buffer and fitsInt keep energy
 * arithmetic inside the int range. batteryCapacity scales the IV battery capacity up for the
 * higher tiers, and solarNight derives a panel's night output from its day output.
 */
package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.List;

/**
 * Balance table for the electric tiers: per-tier machine stats plus the constants for generators,
 * batteries, tools, pumps and pollution.
 */
public final class ElectricBalance {
    /** One tier's machine stats. */
    public record TierStats(VoltageTier tier, int euPerTick, int capacity, int speedDivisor) {}

    /** Machine stats per voltage tier. */
    public static final TierStats LV = new TierStats(VoltageTier.LV, 8, 2048, 2);
    /**
     * From LV through SV each tier multiplies euPerTick by 4 and doubles speedDivisor, for example
     * 8, 32, 128 EU/t with divisors 2, 4, 8.
     */
    public static final TierStats MV = new TierStats(VoltageTier.MV, 32, 8192, 4);
    public static final TierStats HV = new TierStats(VoltageTier.HV, 128, 32000, 8);
    public static final TierStats EV = new TierStats(VoltageTier.EV, 512, 128000, 16);
    public static final TierStats IV = new TierStats(VoltageTier.IV, 2048, 512000, 32);
    public static final TierStats LUV = new TierStats(VoltageTier.LuV, 8192, 2_048_000, 64);
    public static final TierStats ZPM = new TierStats(VoltageTier.ZPM, 32768, 8_192_000, 128);
    public static final TierStats UV = new TierStats(VoltageTier.UV, 131072, 32_768_000, 256);
    public static final TierStats UHV = new TierStats(VoltageTier.UHV, 524288, 131_072_000, 512);
    public static final TierStats SV = new TierStats(VoltageTier.SV, 2_097_152, 524_288_000, 1024);

    /** Capacities above SV stay below the int limit. */
    public static final TierStats NV = new TierStats(VoltageTier.NV, 8_388_608, 2_013_265_920, 2048);
    /**
     * NV and QV share capacity 2_013_265_920 and CV has 1_610_612_736; all three sit below
     * Integer.MAX_VALUE (2_147_483_647).
     */
    public static final TierStats QV = new TierStats(VoltageTier.QV, 33_554_432, 2_013_265_920, 4096);
    public static final TierStats CV = new TierStats(VoltageTier.CV, 134_217_728, 1_610_612_736, 8192);

    /**
     * Listed in ascending tier order; STEAM is absent, so iterating this list never yields ULV.
     */
    public static final List<TierStats> MACHINE_TIERS =
            List.of(LV, MV, HV, EV, IV, LUV, ZPM, UV, UHV, SV, NV, QV, CV);

    /**
     * Holds only LuV, ZPM and UV; UHV and the tiers above it are not included.
     */
    public static final List<VoltageTier> HIGH_TIERS = List.of(VoltageTier.LuV, VoltageTier.ZPM, VoltageTier.UV);

    /** Stats used for the ULV (steam) tier. */
    public static final TierStats STEAM = new TierStats(VoltageTier.ULV, 4, 2048, 1);

    public static final int MACHINE_MAX_AMPS = 2;

    public static final float OVERVOLTAGE_EXPLOSION_POWER = 2.0f;

    /**
     * ULV is checked first because STEAM is not in MACHINE_TIERS. Any other tier that is absent
     * from the list throws IllegalArgumentException rather than returning null.
     */
    public static TierStats stats(VoltageTier tier) {
        if (tier == VoltageTier.ULV) return STEAM;
        for (TierStats s : MACHINE_TIERS) if (s.tier() == tier) return s;
        throw new IllegalArgumentException("No machines for tier " + tier);
    }

    /** {@code voltage × packets}, clamped to the largest multiple of {@code voltage} that fits an int. */
    public static int buffer(int voltage, long packetsPerSecond) {
        // The multiplication runs in long because packetsPerSecond is long. Example: QV voltage
        // 33,554,432 × 64 packets gives 2,147,483,648, which is over the int limit, so the result
        // is 63 × 33,554,432 = 2,113,929,216. The clamp stays a whole number of packets. voltage
        // must be nonzero, or the division throws ArithmeticException.
        return (int) Math.min(voltage * packetsPerSecond, (long) (Integer.MAX_VALUE / voltage) * voltage);
    }

    /** True if {@code voltage × amps} fits in an int. */
    public static boolean fitsInt(int voltage, int amps) {
        // The cast comes before the multiplication, so the product cannot wrap. Example:
        // 134,217,728 × 16 = 2,147,483,648 gives false, while × 15 gives true.
        return (long) voltage * amps <= Integer.MAX_VALUE;
    }

    /** Steam turbine. */
    public static final int TURBINE_MAX_STEAM_PER_TICK = 64;
    public static final int STEAM_PER_EU = 2;
    public static final VoltageTier TURBINE_TIER = VoltageTier.LV;
    public static final int TURBINE_STEAM_CAPACITY = 16_000;
    public static final int TURBINE_CAPACITY = 4096;
    public static final int TURBINE_MAX_AMPS = 1;

    /** Battery capacities. */
    public static final int LV_BATTERY_CAPACITY = 100_000;
    /**
     * Each battery tier holds four times the one below it (100,000 → 400,000 → … → 25,600,000).
     * batteryCapacity continues this ×4 step above IV.
     */
    public static final int MV_BATTERY_CAPACITY = 400_000;
    public static final int HV_BATTERY_CAPACITY = 1_600_000;
    public static final int EV_BATTERY_CAPACITY = 6_400_000;
    public static final int IV_BATTERY_CAPACITY = 25_600_000;

    public static final int FUSION_STARVE_TICKS = 20;

    public static final int ARMOR_EU_PER_DAMAGE = 1000;
    public static final double JETPACK_LIFT = 0.14;
    public static final double JETPACK_MAX_RISE = 0.45;
    public static final int JETPACK_EU_PER_TICK = 40;
    public static final int AIR_SCRUBBER_EU_PER_TICK = 32;
    public static final int AIR_SCRUBBER_CLEAN_PER_TICK = 25;

    public static final int TRANSFORMER_CAPACITY = 1024;
    public static final int TRANSFORMER_LOW_AMPS = 4;

    public static final int HATCH_BUFFER_PACKETS = 64;

    public static final int EU_PER_BURN_TICK = 8;
    public static final int GENERATOR_BUFFER_PACKETS = 64;

    public static final int PUMP_EU_PER_TICK = 4;
    public static final int PUMP_MB_PER_TICK = 100;
    public static final int PUMP_TANK = 16_000;

    /** Pollution per source. */
    public static final int POLLUTION_SMALL_BOILER = 20;
    public static final int POLLUTION_COMBUSTION_LV = 20;
    public static final int POLLUTION_BLAST_FURNACE = 400;
    public static final int POLLUTION_IMPLOSION = 800;
    public static final int POLLUTION_LARGE_BOILER = 1200;
    public static final int POLLUTION_GAS_TURBINE = 800;
    public static final int POLLUTION_OIL_RIG = 200;
    public static final int POLLUTION_PYROLYSE = 300;
    public static final int POLLUTION_COMBUSTION_ENGINE = 1600;

    public static final int ENGINE_OXYGEN_PER_TICK = 2;
    public static final int ENGINE_OXYGEN_BOOST = 3;

    public static final int DYNAMO_MAX_AMPS = 2;

    public static final int PROCESSING_TANK = 16_000;
    public static final int GENERATOR_TANK = 8000;
    public static final int OIL_RIG_EU_PER_TICK = 120;

    public static final int BUFFER_SLOTS = 4;
    public static final int BUFFER_MAX_AMPS_IN = 2;
    public static final int BUFFER_MAX_AMPS_OUT = 1;

    /** Solar panel day output per tier; night output is divided by {@link #SOLAR_NIGHT_DIVISOR}. */
    public static final int SOLAR_LV = 8;
    /**
     * With SOLAR_LV at 8, MV gives 32 and HV gives 128 EU per tick by day.
     */
    public static final int SOLAR_MV = SOLAR_LV * 4;
    public static final int SOLAR_HV = SOLAR_LV * 16;
    public static final int SOLAR_NIGHT_DIVISOR = 16;

    public static final int LARGE_CHEMICAL_REACTOR_PARALLEL = 4;

    public static final int LV_DRILL_EU_PER_BLOCK = 32;
    public static final int HV_DRILL_EU_PER_BLOCK = 128;

    public static final int CHAINSAW_EU_PER_BLOCK = 32;
    public static final int LASER_EU_PER_BLOCK = 2000;
    public static final int ORE_SCAN_EU = 1000;
    public static final int SUIT_POWER_EU = 100;
    public static final int QUANTUM_FEED_EU = 20_000;

    /** Battery capacity for LuV and above; every lower tier falls back to the IV capacity. */
    public static long batteryCapacity(VoltageTier v) {
        // The long literals make each product a long, which is needed because CV's 25,600,000 ×
        // 65,536 = 1,677,721,600,000 exceeds an int. Example: LuV gives 102,400,000.
        return switch (v) {
            case LuV -> IV_BATTERY_CAPACITY * 4L;
            case ZPM -> IV_BATTERY_CAPACITY * 16L;
            case UV -> IV_BATTERY_CAPACITY * 64L;
            case UHV -> IV_BATTERY_CAPACITY * 256L;
            case SV -> IV_BATTERY_CAPACITY * 1024L;
            case NV -> IV_BATTERY_CAPACITY * 4096L;
            case QV -> IV_BATTERY_CAPACITY * 16384L;
            case CV -> IV_BATTERY_CAPACITY * 65536L;
            default -> IV_BATTERY_CAPACITY;
        };
    }

    /** Night output from the day peak, never below 1. */
    public static int solarNight(int day) {
        // Integer division truncates, so without the floor of 1, SOLAR_LV would give 8 / 16 = 0 at
        // night. MV gives 2 and HV gives 8.
        return Math.max(1, day / SOLAR_NIGHT_DIVISOR);
    }

    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private ElectricBalance() {}
}
