package com.belvatix.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.TechyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-chunk depletion of fluid veins: every mB pumped is counted against its chunk, and as the count nears
 * the configured capacity the vein yields less, floored at {@link #FLOOR} of its full rate so it never
 * stops entirely. Persisted as level saved data and gated by {@link TechyConfig#fluidVeinDepletion()}.
 */
public final class FluidVeinDepletion extends SavedData {

    /** A fully spent chunk still yields this fraction of its full rate. */
    public static final double FLOOR = 0.15;

    /** One saved chunk entry: packed chunk key and the mB pumped there. */
    private record Entry(long chunk, long pumped) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("chunk").forGetter(Entry::chunk),
                Codec.LONG.fieldOf("pumped").forGetter(Entry::pumped)).apply(i, Entry::new));
    }

    /**
     * Saved as a list of (chunk, pumped) entries; loading replays them in order, so a repeated
     * chunk keeps its last count.
     */
    private static final Codec<FluidVeinDepletion> CODEC = Entry.CODEC.listOf().xmap(
            FluidVeinDepletion::new,
            data -> data.pumped.entrySet().stream()
                    .map(e -> new Entry(e.getKey(), e.getValue())).toList());
    public static final SavedDataType<FluidVeinDepletion> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("belvatix", "fluid_vein_depletion"), FluidVeinDepletion::new, CODEC);

    /** chunk key (packed long) → millibuckets pumped so far. */
    private final Map<Long, Long> pumped = new HashMap<>();

    /** Empty store (the {@link SavedDataType} factory). */
    public FluidVeinDepletion() {}

    private FluidVeinDepletion(List<Entry> entries) {
        for (Entry entry : entries) {
            pumped.put(entry.chunk(), entry.pumped());
        }
    }

    /**
     * Creates and registers an empty store on a level's first use, so each level keeps its own
     * counts.
     */
    private static FluidVeinDepletion get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Whether depletion is active. */
    public static boolean enabled() {
        return TechyConfig.fluidVeinDepletion();
    }

    /** Millibuckets pumped from the vein in {@code chunk} so far (0 = a fresh vein). */
    public static long pumped(ServerLevel level, ChunkPos chunk) {
        return get(level).pumped.getOrDefault(chunk.pack(), 0L);
    }

    /** Count {@code amount} mB pumped from the vein in {@code chunk}, capped at the configured capacity. No-op while disabled. */
    public static void pump(ServerLevel level, ChunkPos chunk, int amount) {
        // Zero and negative amounts are ignored, so a count never goes down here.
        if (!enabled() || amount <= 0) {
            return;
        }
        FluidVeinDepletion data = get(level);
        long capacity = TechyConfig.fluidVeinCapacity();
        // The cap applies only when adding to an existing count; a chunk's first amount is stored
        // as given.
        data.pumped.merge(chunk.pack(), (long) amount, (a, b) -> Math.min(capacity, a + b));
        data.setDirty();
    }

    /**
     * The fraction of the vein left in {@code chunk}: 1.0 fresh (always 1.0 while depletion is off), down to
     * 0.0 once the configured capacity has been pumped.
     */
    public static double remaining(ServerLevel level, ChunkPos chunk) {
        if (!enabled()) {
            return 1.0;
        }
        // E.g. capacity 100000 with 25000 pumped leaves 0.75; counts past capacity clamp to 0.0.
        return Math.max(0.0, 1.0 - (double) pumped(level, chunk) / TechyConfig.fluidVeinCapacity());
    }

    /** A machine's live rate: {@code baseRate} scaled by {@link #remaining}, floored at {@link #FLOOR} and never below 1. */
    public static int rate(ServerLevel level, ChunkPos chunk, int baseRate) {
        // Non-positive base rates pass through unscaled.
        if (!enabled() || baseRate <= 0) {
            return baseRate;
        }
        // E.g. base 20 at half remaining: 0.15 + 0.85 * 0.5 = 0.575, 20 * 0.575 = 11.5, rounded to
        // 12; fully spent gives 3. A base of 1 rounds to 0 at the floor and is lifted to 1.
        double factor = FLOOR + (1.0 - FLOOR) * remaining(level, chunk);
        return Math.max(1, (int) Math.round(baseRate * factor));
    }

    /** Test hook: forget what was pumped from a chunk (a fresh vein). */
    public static void resetForTest(ServerLevel level, ChunkPos chunk) {
        get(level).pumped.remove(chunk.pack());
        get(level).setDirty();
    }
}
