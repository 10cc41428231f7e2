package com.belvatix.api;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Gameplay balance multipliers, replaceable at runtime through {@link #set(Values)}.
 */
public final class TechyBalance {
    private TechyBalance() {}

    public enum Key {
        /** Multiplies process EU cost; scaled costs never drop below one. */
        MACHINE_ENERGY("machine_energy", 1.0, 0.01, 100.0),
        /** Multiplies process speed; scaled durations never drop below one tick. */
        MACHINE_SPEED("machine_speed", 1.0, 0.01, 100.0),
        GENERATOR_OUTPUT("generator_output", 1.0, 0.01, 100.0),
        BOILER_STEAM("boiler_steam", 1.0, 0.01, 100.0),
        FUEL_BURN_TIME("fuel_burn_time", 1.0, 0.01, 100.0),
        POLLUTION("pollution", 1.0, 0.0, 100.0),
        PIPE_THROUGHPUT("pipe_throughput", 1.0, 0.01, 100.0),
        CABLE_LOSS("cable_loss", 1.0, 0.0, 100.0),
        EXPLOSION_POWER("explosion_power", 1.0, 0.0, 10.0),
        HAZARD_DAMAGE("hazard_damage", 1.0, 0.0, 100.0),
        ROCKET_FUEL("rocket_fuel", 1.0, 0.01, 100.0),
        MINER_SPEED("miner_speed", 1.0, 0.01, 100.0),
        /** Multiplies the built-in radius of a procedural ore vein. */
        ORE_VEIN_SIZE("ore_vein_size", 1.0, 0.25, 4.0),
        /** Percentage of empty cells in a procedural vein, when set. */
        EMPTY_VEIN_CELLS("empty_vein_cells", 15.0, 0.0, 100.0),
        ASPHALT_SPEED("asphalt_speed", 0.3, 0.0, 2.0),
        CHEMICAL_DAMAGE("chemical_damage", 1.0, 0.0, 100.0),
        SPACE_HARVEST("space_harvest", 1.0, 0.01, 100.0),
        BIO_YIELD("bio_yield", 1.0, 0.01, 100.0),
        ROTATION_COUPLER("rotation_coupler", 1.0, 0.0, 16.0);

        public final String id;
        public final double defaultValue;
        public final double min;
        public final double max;

        Key(String id, double defaultValue, double min, double max) {
            this.id = id;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }
    }

    public enum TierKey {
        MACHINE_ENERGY_BY_TIER("machine_energy_by_tier"),
        MACHINE_SPEED_BY_TIER("machine_speed_by_tier");

        public final String id;

        TierKey(String id) {
            this.id = id;
        }
    }

    public static final String ORE_VEIN_WEIGHTS = "ore_vein_weights";

    public record Values(Map<Key, Double> values, Map<TierKey, Map<String, Double>> byTier,
            Map<Identifier, Integer> veinWeights) {
        /**
         * A key that is absent from the map falls back to its enum default.
         */
        public double get(Key key) { return values.getOrDefault(key, key.defaultValue); }

        /**
         * @param tier the voltage tier; {@code null} reads the {@code "steam"} entry
         */
        public double tier(TierKey key, @Nullable VoltageTier tier) {
            // A missing TierKey or tier entry reads as 1.0. The entry key is the tier's enum name
            // lowercased, or "steam" for null.
            return byTier.getOrDefault(key, Map.of())
                    .getOrDefault(tier == null ? "steam" : tier.name().toLowerCase(Locale.ROOT), 1.0);
        }
    }

    public static final Values DEFAULTS = new Values(Map.of(), Map.of(), Map.of());
    /**
     * current and fast are separate volatiles. Between the two writes in set, a reader may see the
     * new fast snapshot with the old current.
     */
    private static volatile Values current = DEFAULTS;

    /**
     * Flattened reads for machine loops, replaced whole on {@link #set(Values)} so callers see one
     * coherent snapshot.
     *
     * @param keys multiplier per {@link Key}, by ordinal
     * @param tiers multiplier by {@link TierKey} ordinal, then tier ordinal (last = steam/none)
     */
    private record Fast(double[] keys, double[][] tiers) {
        static Fast of(Values values) {
            double[] keys = new double[Key.values().length];
            for (Key key : Key.values()) keys[key.ordinal()] = values.get(key);

            // There is one extra slot per TierKey for the null tier. With N voltage tiers, index N
            // holds the steam value.
            double[][] tiers = new double[TierKey.values().length][VoltageTier.values().length + 1];
            for (TierKey key : TierKey.values()) {
                for (VoltageTier tier : VoltageTier.values()) {
                    tiers[key.ordinal()][tier.ordinal()] = values.tier(key, tier);
                }
                tiers[key.ordinal()][VoltageTier.values().length] = values.tier(key, null);
            }
            return new Fast(keys, tiers);
        }

        double tier(TierKey key, @Nullable VoltageTier tier) {
            return tiers[key.ordinal()][tier == null ? tiers[key.ordinal()].length - 1 : tier.ordinal()];
        }
    }

    private static volatile Fast fast = Fast.of(DEFAULTS);

    /** The full snapshot. */
    public static Values current() {
        return current;
    }

    /**
     * A single multiplier, read from the flattened {@link #fast} snapshot.
     */
    public static double get(Key key) {
        return fast.keys[key.ordinal()];
    }

    public static void set(Values values) {
        // fast is written before current, so get() and the machine helpers switch first, while the
        // vein helpers still read current.
        fast = Fast.of(values);
        current = values;
    }

    /** Process cost after the balance multiplier. No tier is allowed to become a no-op through scaling. */
    public static int machineEnergy(@Nullable VoltageTier tier, int euPerTick) {
        Fast cached = fast;
        double factor = cached.keys[Key.MACHINE_ENERGY.ordinal()]
                * cached.tier(TierKey.MACHINE_ENERGY_BY_TIER, tier);
        // A factor of exactly 1.0 returns the input untouched, even zero or negative. Otherwise
        // the result is rounded and kept at least 1: 3 EU at 0.1 gives 0.3, which rounds to 0 and
        // is raised to 1.
        return factor == 1.0 ? euPerTick : Math.clamp(Math.round((double) euPerTick * factor), 1, Integer.MAX_VALUE);
    }

    /**
     * Process duration after the balance speed multiplier, at least one tick.
     */
    public static int machineTicks(@Nullable VoltageTier tier, int ticks) {
        Fast cached = fast;
        double speed = cached.keys[Key.MACHINE_SPEED.ordinal()]
                * cached.tier(TierKey.MACHINE_SPEED_BY_TIER, tier);
        // Duration divides by speed, so 200 ticks at speed 2.0 gives 100 ticks. Very small speeds
        // are capped at Integer.MAX_VALUE.
        return speed == 1.0 ? ticks : Math.clamp(Math.round((double) ticks / speed), 1, Integer.MAX_VALUE);
    }

    /** {@code value} scaled by the multiplier of {@code key}, at least {@code min}. */
    public static int scale(Key key, int value, int min) {
        double factor = get(key);
        return factor == 1.0 ? value : Math.clamp(Math.round((double) value * factor), min, Integer.MAX_VALUE);
    }

    /**
     * The empty-cell percentage set by the balance layer, or {@code builtIn} when none is set.
     */
    public static int emptyVeinPercent(int builtIn) {
        // This reads the raw map rather than get(), so the 15.0 enum default never applies here;
        // only an explicitly set value replaces builtIn.
        Double set = current.values().get(Key.EMPTY_VEIN_CELLS);
        return set == null ? builtIn : (int) Math.round(set);
    }

    /** A procedural vein's radius after the size multiplier, clamped to 2..20. */
    public static int veinRadius(int radius) {
        double size = current.get(Key.ORE_VEIN_SIZE);
        // A size of exactly 1.0 skips the clamp. Otherwise radius 5 at 0.25 gives 1, raised to 2,
        // and radius 8 at 4.0 gives 32, capped to 20.
        return size == 1.0 ? radius : Math.clamp(Math.round(radius * size), 2, 20);
    }

    /** A vein's weight from {@code ore_vein_weights}, or {@code builtIn}. */
    public static int veinWeight(Identifier vein, int builtIn) {
        return current.veinWeights().getOrDefault(vein, builtIn);
    }
}
