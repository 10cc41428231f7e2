package com.belvatix.megastructure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * <b>The Dyson Swarm's drone pool — one count kept in the overworld's saved
 * data.</b> Launches add to it and collectors claim from it each tick.
 * Modules decay continuously, the decay law being
 *
 *     modules(t) = modules₀ × (½)^(Δt ÷ half-life)
 *
 * persisted as (modules, last-update) and applied lazily at every read.
 */
public final class StellarSwarm extends SavedData {
    /**
     * Absent fields fall back to zero, so new or partial data loads as an empty swarm.
     */
    private static final Codec<StellarSwarm> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.DOUBLE.optionalFieldOf("modules", 0.0).forGetter(s -> s.state.modules),
        Codec.LONG.optionalFieldOf("updated", 0L).forGetter(s -> s.state.updated),
        Codec.LONG.optionalFieldOf("launched", 0L).forGetter(s -> s.state.launched),
        Codec.DOUBLE.optionalFieldOf("lost", 0.0).forGetter(s -> s.state.lost)
    ).apply(i, (m, u, l, lost) -> new StellarSwarm(m, u, l, lost)));

    public static final SavedDataType<StellarSwarm> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("belvatix", "stellar_swarm"),
        StellarSwarm::new, CODEC);

    /**
     * The pool and its decay, reporting every change through
     * {@code onChange}.
     */
    public static final class State {
        private double modules;
        private long updated;
        private long launched;
        private double lost;
        /**
         * Long.MIN_VALUE makes the first claim always open a new tick.
         */
        private long claimTick = Long.MIN_VALUE;
        private double claimed;
        private final Runnable onChange;

        public State(Runnable onChange) { this.onChange = onChange; }

        public void decayTo(long now) {
            // A clock that stands still or moves backward causes no decay, and updated is never
            // rewound.
            if (now <= updated) return;
            if (modules > 0) {
                // The half-life is 168,000 ticks. For example, 1000 modules become 500 after
                // 168,000 ticks and 250 after 336,000.
                double left = modules * Math.pow(0.5,
                    (now - updated) / (double) MegastructureBalance.SWARM_HALF_LIFE_TICKS);
                // Track how much decayed.
                lost += modules - left;
                // A remainder below 1e-6 is zeroed without being added to lost.
                modules = left < 1e-6 ? 0 : left;
                // An empty pool still advances updated below, but it reports no change.
                onChange.run();
            }
            updated = now;
        }

        /** The swarm's current count — decays to {@code now} first. */
        public double modules(long now) { decayTo(now); return modules; }

        /** A launched carrier's payload joins the swarm. */
        public void launch(long now, int count) {
            decayTo(now);
            modules += count;
            launched += count;
            onChange.run();
        }

        /** Lifetime drones launched. */
        public long launched() { return launched; }

        /** Lifetime drones lost to decay. */
        public double lost() { return lost; }

        /**
         * Claims up to {@code wanted} drones for this tick. All claims in
         * one tick share the pool, so the swarm is never pumped past its
         * count.
         */
        public double claim(long now, double wanted) {
            decayTo(now);
            // The per-tick budget resets when the tick changes. For example, with a pool of 10,
            // two claims of 6 in one tick get 6 and then 4.
            if (claimTick != now) {
                claimTick = now;
                claimed = 0;
            }
            // The floor of 0 keeps a negative request from returning drones to the pool.
            double got = Math.max(0, Math.min(wanted, modules - claimed));
            claimed += got;
            return got;
        }

        /** Overwrites the count and re-anchors the decay. */
        public void set(long now, double count) {
            // lost and launched are left as they are.
            modules = count;
            updated = now;
            onChange.run();
        }
    }

    /**
     * Every state change marks this saved data dirty so it gets written.
     */
    private final State state = new State(this::setDirty);

    public StellarSwarm() {}

    private StellarSwarm(double modules, long updated, long launched, double lost) {
        state.modules = modules;
        state.updated = updated;
        state.launched = launched;
        state.lost = lost;
    }

    public static State of(MinecraftServer server) {
        // The first access creates an empty pool. It always lives in the overworld, so every
        // dimension shares one swarm.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE).state;
    }

    /** The clock the decay runs on. */
    public static long now(MinecraftServer server) {
        return server.overworld().getGameTime();
    }
}
