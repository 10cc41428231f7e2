package com.belvatix.compute;

/**
 * Per-module compute (CU) balance and power-use numbers. {@code cuPerTick} is the compute a module
 * supplies; {@code heat} is the heat it produces; {@code euPerTick} is the EU the module draws.
 * For cooling modules, {@code cooling} is the heat removed and {@code coolantPerTick} the coolant
 * used per tick.
 */
public final class ComputeBalance {

    /**
     * Compute tiers. Each tier has four times the compute and EU draw of the one below it (4, 16,
     * 64 CU; 32, 128, 512 EU), but heat rises more slowly (1, 3, 8), so higher tiers give more
     * compute per unit of heat.
     */
    public enum ComputeModule {
        BASIC(    "basic_compute_module",    "Basic Compute Module",     4,   1,   32, 100),
        ADVANCED( "advanced_compute_module", "Advanced Compute Module", 16,   3,  128, 150),
        ELITE(    "elite_compute_module",    "Elite Compute Module",    64,   8,  512, 200);

        public final String id;
        public final String displayName;
        public final int cuPerTick;
        public final int heat;
        public final int euPerTick;
        public final int durability;

        ComputeModule(String id, String displayName, int cuPerTick, int heat, int euPerTick, int durability) {
            this.id = id;
            this.displayName = displayName;
            this.cuPerTick = cuPerTick;
            this.heat = heat;
            this.euPerTick = euPerTick;
            this.durability = durability;
        }
    }

    /**
     * Cooling tiers. AIR uses no coolant, so liquid() is false for it. LIQUID removes 8 heat for 1
     * coolant per tick, against 2 heat for AIR.
     */
    public enum CoolingModule {
        AIR(   "air_cooling_module",    "Air Cooling Module",    2, 0,   32, 100),
        LIQUID("liquid_cooling_module", "Liquid Cooling Module", 8, 1, 128, 150);

        public final String id;
        public final String displayName;
        /** Heat removed by this module. */
        public final int cooling;
        /** Coolant used per tick; 0 = air-only. */
        public final int coolantPerTick;
        public final int euPerTick;
        public final int durability;

        CoolingModule(String id, String displayName, int cooling, int coolantPerTick, int euPerTick, int durability) {
            this.id = id;
            this.displayName = displayName;
            this.cooling = cooling;
            this.coolantPerTick = coolantPerTick;
            this.euPerTick = euPerTick;
            this.durability = durability;
        }

        /** Whether this module uses coolant. */
        public boolean liquid() {
            return coolantPerTick > 0;
        }
    }

    /**
     * Holds only the two enums and is never instantiated.
     */
    private ComputeBalance() {}
}
