package com.belvatix.machine;

/**
 * Fission reactor balance: fuel rods, heat sinks, control rods and the heat-to-steam and
 * heat-to-coolant conversions.
 */
public final class FissionBalance {
    private FissionBalance() {}

    /** Extra heat per neighbouring rod, in percent. */
    public static final int NEIGHBOUR_BONUS_PERCENT = 25;

    /** Heat sink absorption, plain and advanced. */
    public static final int HEAT_SINK_HU = 64;
    public static final int ADVANCED_HEAT_SINK_HU = 192;

    /** Each control rod cuts heat by this percent, up to {@link #MAX_CONTROL_RODS} rods. */
    public static final int CONTROL_ROD_REDUCTION_PERCENT = 20;
    public static final int MAX_CONTROL_RODS = 5;

    /** Steam made per unit of heat. */
    public static final int STEAM_PER_HEAT = 2;

    /** Steam made per unit of water. */
    public static final int STEAM_PER_WATER = 160;

    /** Heat carried per unit of coolant. */
    public static final int HEAT_PER_COOLANT = 32;

    /** Steam per unit of hot coolant. */
    public static final int STEAM_PER_HOT_COOLANT = 64;

    public static final int MAX_HEAT = 10_000;

    public static final int WARNING_HEAT = 8000;

    /** Heat lost per tick while idle. */
    public static final int IDLE_HEAT_DECAY = 20;

    /** Explosion power of a meltdown. */
    public static final float MELTDOWN_EXPLOSION_POWER = 12.0f;

    /**
     * A fuel rod: its item id, heat per tick, lifetime in ticks and the item id of its depleted form.
     */
    public enum FuelRod {
        URANIUM("uranium_fuel_rod", "Uranium Fuel Rod", 256, 48_000, "depleted_uranium_fuel_rod"),
        THORIUM("thorium_fuel_rod", "Thorium Fuel Rod", 96, 144_000, "depleted_thorium_fuel_rod"),
        MOX("mox_fuel_rod", "MOX Fuel Rod", 384, 36_000, "depleted_mox_fuel_rod");

        public final String id;
        public final String displayName, depletedId;
        public final int heatPerTick, lifetimeTicks;

        FuelRod(String id, String displayName, int heatPerTick, int lifetimeTicks, String depletedId) {
            this.id = id;
            this.displayName = displayName;
            this.heatPerTick = heatPerTick;
            this.lifetimeTicks = lifetimeTicks;
            this.depletedId = depletedId;
        }

        /** Total heat the rod produces over its lifetime. */
        public long totalHeat() {
            // The cast to long comes before the multiply. Uranium gives 256 × 48_000 = 12_288_000.
            return (long) heatPerTick * lifetimeTicks;
        }
    }

    /**
     * The rod's per-tick heat with the neighbour bonus applied: {@code base × (100 + 25 × n) / 100},
     * in integer math.
     */
    public static int rodHeat(FuelRod rod, int neighbours) {
        // The multiply comes before the divide so the bonus is not lost to truncation. Uranium
        // with 4 neighbours gives 256 × 200 / 100 = 512, and thorium with 1 gives 96 × 125 / 100 =
        // 120.
        return rod.heatPerTick * (100 + NEIGHBOUR_BONUS_PERCENT * neighbours) / 100;
    }

    /** Heat left after control rods, with the rod count clamped to 0..{@link #MAX_CONTROL_RODS}. */
    public static int controlled(int heat, int controlRods) {
        // Five rods give a 100 % reduction and therefore zero heat. With 512 heat and 2 rods the
        // result is 512 × 60 / 100 = 307.
        int effective = Math.clamp(controlRods, 0, MAX_CONTROL_RODS) * CONTROL_ROD_REDUCTION_PERCENT;
        return heat * (100 - effective) / 100;
    }

    /** Steam made from the given heat. */
    public static int steamFor(int heat) {
        return heat * STEAM_PER_HEAT;
    }

    /** Water needed to make {@link #steamFor} steam, rounded up. */
    public static int waterFor(int heat) {
        // 100 heat makes 200 steam and needs ceil(200 / 160) = 2 water.
        return Math.ceilDiv(steamFor(heat), STEAM_PER_WATER);
    }

    /** Coolant needed to carry {@code heat}, rounded up. */
    public static int coolantFor(int heat) {
        // 100 heat needs ceil(100 / 32) = 4 coolant.
        return Math.ceilDiv(heat, HEAT_PER_COOLANT);
    }
}
