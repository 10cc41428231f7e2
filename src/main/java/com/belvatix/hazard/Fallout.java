package com.belvatix.hazard;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Per-world, per-chunk fallout: a radiation dose with a half-life. */
public final class Fallout extends SavedData {

    public static final int MELTDOWN = 1000;
    public static final int MELTDOWN_NEARBY = 250;
    /** Half-life of a dose, in ticks. */
    public static final long HALF_LIFE = 216_000L;
    /** Stored dose per unit on the radiation meter. */
    public static final int PER_GEIGER_UNIT = 10;
    public static final int MILD = 50;
    public static final int STRONG = 250;
    public static final int SEVERE = 600;

    /**
     * Only the entries are saved. On load the map key is rebuilt from each entry's chunk field, so
     * a duplicate chunk in the list keeps the last entry.
     */
    private static final Codec<Fallout> CODEC = Entry.CODEC.listOf()
            .xmap(Fallout::new, fallout -> List.copyOf(fallout.chunks.values()));
    public static final SavedDataType<Fallout> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "fallout"), Fallout::new, CODEC);

    /**
     * Keyed by ChunkPos.pack(), and each entry's chunk field always equals its key.
     */
    private final Map<Long, Entry> chunks = new HashMap<>();

    public Fallout() {
    }

    private Fallout(List<Entry> entries) {
        for (Entry entry : entries) {
            chunks.put(entry.chunk, entry);
        }
    }

    /**
     * amount is the dose as it stood at tick since. The current dose is derived on read, so stored
     * entries never need a per-tick update.
     */
    private record Entry(long chunk, double amount, long since) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.fieldOf("chunk").forGetter(Entry::chunk),
                Codec.DOUBLE.fieldOf("amount").forGetter(Entry::amount),
                Codec.LONG.fieldOf("since").forGetter(Entry::since)
        ).apply(instance, Entry::new));
    }

    private static Fallout get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Decayed dose currently lying in a chunk. */
    public static int fallout(ServerLevel level, ChunkPos chunk) {
        Entry entry = get(level).chunks.get(chunk.pack());
        // Truncated toward zero, so a dose of 49.9 reads as 49.
        return entry == null ? 0 : (int) decayed(entry, level.getGameTime());
    }

    /** 0..3 severity of the fallout at a position. */
    public static int radiation(ServerLevel level, BlockPos pos) {
        int dose = fallout(level, ChunkPos.containing(pos));
        // A centre meltdown chunk (1000) reads 3, and its neighbours (250) read exactly STRONG, so
        // 2.
        return dose >= SEVERE ? 3 : dose >= STRONG ? 2 : dose >= MILD ? 1 : 0;
    }

    /** Adds dose to a chunk, on top of what has already decayed. */
    public static void add(ServerLevel level, ChunkPos chunk, int amount) {
        Fallout fallout = get(level);
        long now = level.getGameTime();
        Entry old = fallout.chunks.get(chunk.pack());
        // Decay so far is folded into the stored amount and since restarts at now. For example,
        // 1000 left one HALF_LIFE reads 500, and adding 250 stores 750 from this tick.
        double before = old == null ? 0 : decayed(old, now);
        fallout.chunks.put(chunk.pack(), new Entry(chunk.pack(), before + amount, now));
        // Pruning happens only on add. Every chunk under 1 is dropped, including the new entry if
        // before + amount stays under 1.
        fallout.chunks.values().removeIf(entry -> decayed(entry, now) < 1);
        fallout.setDirty();
    }

    /** Wires the world into the {@link Radiation} reader. */
    public static void install() {
        // Integer division: a dose of 1000 reads 100 units, and anything below 10 reads 0.
        Radiation.fallout = (level, pos) -> fallout(level, ChunkPos.containing(pos)) / PER_GEIGER_UNIT;
    }

    /** A failed core puts out fallout — the chunk's and its neighbours'. */
    public static void meltdown(ServerLevel level, BlockPos pos) {
        ChunkPos chunk = ChunkPos.containing(pos);
        // Only the four edge neighbours get MELTDOWN_NEARBY; diagonal chunks get nothing.
        add(level, chunk, MELTDOWN);
        for (ChunkPos near : List.of(
                new ChunkPos(chunk.x() + 1, chunk.z()), new ChunkPos(chunk.x() - 1, chunk.z()),
                new ChunkPos(chunk.x(), chunk.z() + 1), new ChunkPos(chunk.x(), chunk.z() - 1))) {
            add(level, near, MELTDOWN_NEARBY);
        }
    }

    private static double decayed(Entry entry, long now) {
        return decay(entry.amount, now - entry.since);
    }

    /** Dose left after {@code elapsed} ticks, given the half-life. */
    public static double decay(double amount, long elapsed) {
        // A negative elapsed is clamped to 0, so a dose never grows. For example, 1000 after 2 *
        // HALF_LIFE ticks is 250.
        return amount * Math.pow(0.5, Math.max(0, elapsed) / (double) HALF_LIFE);
    }
}
