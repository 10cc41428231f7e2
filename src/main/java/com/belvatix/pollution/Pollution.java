package com.belvatix.pollution;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-chunk pollution. Industry tops a chunk up ({@link #add}); every
 * {@link #CYCLE_TICKS} the dispersion cycle ({@link #settle}) moves pollution
 * out of heavily loaded chunks into their less polluted neighbours and then
 * decays everything.
 */
public class Pollution extends SavedData {
    /** Visual levels. */
    public static final int HAZE = 50_000;
    public static final int SMOG = 100_000;
    /** Acid rain burns skin and pollution blights plants. */
    public static final int ACID = 150_000;
    public static final int TOXIC = 250_000;
    /** How often the dispersion cycle runs. */
    public static final int CYCLE_TICKS = 100;
    /** Chunks above this push a fiftieth of the difference into each less polluted neighbour. */
    static final int SPREAD_ABOVE = 20_000;
    /**
     * A chunk at 30 000 next to one at 5 000 pushes (30 000 - 5 000) / 50 = 500.
     */
    static final int SPREAD_DIVISOR = 50;
    /** Natural decay per cycle: 1% + 20. */
    static final int DECAY_DIVISOR = 100;
    static final int DECAY_FLAT = 20;

    private record Entry(long chunk, int amount) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("chunk").forGetter(Entry::chunk),
                Codec.INT.fieldOf("amount").forGetter(Entry::amount)
        ).apply(i, Entry::new));
    }

    private static final Codec<Pollution> CODEC = Entry.CODEC.listOf().xmap(
            Pollution::new,
            pollution -> pollution.chunks.long2IntEntrySet().stream()
                    .map(e -> new Entry(e.getLongKey(), e.getIntValue())).toList());

    /**
     * computeIfAbsent creates an empty instance when the level has no saved pollution.
     */
    public static final SavedDataType<Pollution> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "pollution"),
            Pollution::new,
            CODEC);

    /**
     * Keyed by packed chunk position; holds only positive amounts.
     */
    private final Long2IntOpenHashMap chunks = new Long2IntOpenHashMap();

    public Pollution() {
    }

    /**
     * If a chunk is listed twice, the later entry wins.
     */
    private Pollution(List<Entry> entries) {
        for (Entry entry : entries) {
            chunks.put(entry.chunk, entry.amount);
        }
    }

    public static Pollution get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static int at(ServerLevel level, BlockPos pos) {
        return get(level).amount(ChunkPos.containing(pos));
    }

    public static void add(ServerLevel level, BlockPos pos, int amount) {
        get(level).add(ChunkPos.containing(pos), amount);
    }

    public int amount(ChunkPos chunk) {
        return chunks.getOrDefault(chunk.pack(), 0);
    }

    public void add(ChunkPos chunk, int amount) {
        // Zero is a no-op and does not mark the data dirty.
        if (amount == 0) return;
        // Floors at 0 and removes the entry then, so the map never holds a zero.
        int now = Math.max(0, amount(chunk) + amount);
        if (now == 0) chunks.remove(chunk.pack());
        else chunks.put(chunk.pack(), now);
        setDirty();
    }

    /** Read-only live view of the per-chunk amounts. */
    public Map<Long, Integer> view() {
        // Live: iterate over a copy if pollution may change meanwhile.
        return Collections.unmodifiableMap(chunks);
    }

    /** 0..1 haze strength by level, starting at {@link #HAZE}. */
    public static float smogStrength(int amount) {
        // 50 000 gives 0, 150 000 gives 0.5, and 250 000 or more gives 1.
        return Math.clamp((amount - HAZE) / (float) (TOXIC - HAZE), 0, 1);
    }

    /**
     * Washes 1/divisor off every chunk; chunks that reach zero drop out.
     */
    public void wash(int divisor) {
        // The divisor must be positive.
        if (chunks.isEmpty()) return;
        for (var it = chunks.long2IntEntrySet().iterator(); it.hasNext(); ) {
            Long2IntMap.Entry e = it.next();
            // 1 000 with divisor 50 becomes 980. Amounts below the divisor lose nothing, since the
            // share rounds down to 0.
            e.setValue(e.getIntValue() - e.getIntValue() / divisor);
        }
        chunks.long2IntEntrySet().removeIf(e -> e.getIntValue() <= 0);
        setDirty();
    }

    /** One dispersion cycle: spread out the heavy chunks, then decay. */
    public void settle() {
        if (chunks.isEmpty()) return;
        // Flows are judged on this snapshot, so the result does not depend on iteration order or
        // on flows already applied this cycle.
        Long2IntOpenHashMap before = new Long2IntOpenHashMap(chunks);
        Long2IntOpenHashMap after = new Long2IntOpenHashMap(before);
        for (Long2IntMap.Entry e : before.long2IntEntrySet()) {
            int amount = e.getIntValue();
            if (amount <= SPREAD_ABOVE) continue;
            long key = e.getLongKey();
            int x = ChunkPos.getX(key);
            int z = ChunkPos.getZ(key);
            // The four edge neighbours. A neighbour missing from the map counts as 0, so pollution
            // spreads into clean chunks, and one chunk can give up to four flows.
            for (int k = 0; k < 4; k++) {
                long neighbor = ChunkPos.pack(
                        x + (k == 0 ? 1 : k == 1 ? -1 : 0),
                        z + (k == 2 ? 1 : k == 3 ? -1 : 0));
                // only flow downhill, judged by the pre-step values.
                int flow = (amount - before.get(neighbor)) / SPREAD_DIVISOR;
                if (flow > 0) {
                    after.addTo(neighbor, flow);
                    after.addTo(key, -flow);
                }
            }
        }
        chunks.clear();
        for (Long2IntMap.Entry e : after.long2IntEntrySet()) {
            int amount = e.getIntValue();
            // 30 000 keeps 30 000 - 300 - 20 = 29 680; anything at 20 or below disappears.
            int left = amount - amount / DECAY_DIVISOR - DECAY_FLAT;
            if (left > 0) chunks.put(e.getLongKey(), left);
        }
        setDirty();
    }

    /** Name of the pollution band an amount falls into. */
    public static String levelKey(int amount) {
        if (amount >= TOXIC) return "toxic";
        if (amount >= ACID) return "acid";
        if (amount >= SMOG) return "smog";
        if (amount >= HAZE) return "haze";
        return amount > 0 ? "light" : "clean";
    }
}
