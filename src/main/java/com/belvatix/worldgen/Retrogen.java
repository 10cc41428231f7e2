package com.belvatix.worldgen;

import com.mojang.serialization.Codec;
import com.belvatix.TechyConfig;
import com.belvatix.item.ProspectorItem;
import com.belvatix.material.TechMaterial;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Places veins in chunks generated before the vein grid existed. Each chunk
 * carries a version stamp in a persistent attachment; old chunks are queued by
 * their three-by-three cell (see {@link VeinGridFeature}), and a cell is laid
 * once all nine of its chunks are loaded, then stamped so it is never redone.
 */
public final class Retrogen {
    /** The current stamp version: loaded chunks stamped below this are queued for retrogen. */
    public static final int VERSION = 1;

    private Retrogen() {}

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");

    // ────────────────────────── The attachment ─────────────────────────────────────────────────────────────────────────────
    /**
     * The stamp, serialized under its own {@code version} key; chunks without
     * one read as 0.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STAMP =
            ATTACHMENTS.register("veins_version", () -> AttachmentType
                    .builder(() -> 0)
                    .serialize(Codec.INT.fieldOf("version"))
                    .build());

    // ────────────────────────── The queue ──────────────────────────────────────────────────────────────────────────────────
    private static final Map<Level, LongLinkedOpenHashSet> QUEUED = new HashMap<>();
    /**
     * Once full, old chunks loaded later stay unstamped and are queued again on a later load once
     * there is room.
     */
    private static final int MAX_QUEUED = 4096; // cap on queued cells per level; further cells are not queued.

    /** Registers the attachment on the mod bus and the chunk-load, level-tick and server-stop listeners on the game bus. */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(Retrogen::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(Retrogen::onLevelTick);
        // Both maps are keyed by Level, so they are emptied when the server stops and no level is
        // held into the next start.
        NeoForge.EVENT_BUS.addListener(
                (ServerStoppedEvent e) -> { QUEUED.clear(); NEXT_WALK.clear(); });
    }

    private static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;

        // New chunks get the current stamp and are never queued.
        if (event.isNewChunk()) {
            // Freshly generated chunks get their veins from normal worldgen, so they arrive stamped.
            chunk.setData(STAMP, VERSION);
            return;
        }
        if (!TechyConfig.retrogenVeins()) return;
        // Already current, or a dimension with no ore host: nothing to do.
        if (chunk.getData(STAMP) >= VERSION || ProspectorItem.host(level) == null) return;
        LongLinkedOpenHashSet queue = QUEUED.computeIfAbsent(level, l -> new LongLinkedOpenHashSet());
        // The set ignores duplicates: all nine chunks of one cell add a single entry.
        if (queue.size() < MAX_QUEUED) queue.add(cellOf(chunk.getPos()));
    }

    /** Per level, the game time before which the queue is not walked again after a pass that laid nothing. */
    private static final Map<Level, Long> NEXT_WALK = new HashMap<>();

    private static final int WALK_INTERVAL = 20; // ticks to wait after a pass that laid nothing.

    private static final int MAX_CHECKS = 64;  // cells checked per level per pass.

    private static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        LongLinkedOpenHashSet queue = QUEUED.get(level);
        if (queue == null || queue.isEmpty()) return;
        long now = level.getGameTime();
        Long next = NEXT_WALK.get(level);
        // After a pass that laid nothing, the queue rests for WALK_INTERVAL ticks.
        if (next != null && now < next) return;
        // Check up to MAX_CHECKS cells from the head and lay the first fully
        // loaded one. Partly loaded cells go to the back of the queue; cells
        // with nothing loaded are dropped (they re-queue when loaded again).
        int checks = Math.min(queue.size(), MAX_CHECKS);
        for (; checks > 0; checks--) {
            // A checked cell is dropped unless it is laid or put back below.
            long cell = queue.removeFirstLong();
            if (allLoaded(level, cell)) {
                // At most one cell is laid per level per tick.
                regenerate(level, cell);
                NEXT_WALK.remove(level); // a cell was laid: check again next tick.
                return;
            }
            // Partly loaded cells move to the back so other cells are checked first next pass.
            if (anyLoaded(level, cell)) queue.addAndMoveToLast(cell);
        }
        // Nothing was ready: wait before walking the queue again.
        NEXT_WALK.put(level, now + WALK_INTERVAL);
    }

    /**
     * Lays the vein grid for a cell, seeded from its middle chunk, then stamps
     * every loaded chunk of the cell. Returns whether anything was placed.
     */
    public static boolean regenerate(ServerLevel level, long cell) {
        // With no host nothing is placed, but the cell is still stamped below.
        TechMaterial.OreHost host = com.belvatix.item.ProspectorItem.host(level);
        // These are cell coordinates; cell (-1, 2) spans chunks x -3..-1, z 6..8 with middle chunk
        // (-2, 7).
        int cx = ChunkPos.getX(cell), cz = ChunkPos.getZ(cell);
        boolean placed = false;
        // The middle chunk of the cell's three-by-three block.
        ChunkPos middle = new ChunkPos(cx * 3 + 1, cz * 3 + 1);
        if (host != null) {
            VeinGridFeature feature = new VeinGridFeature(host);
            // The random is seeded from the middle chunk's packed position alone, so a cell always
            // gets the same sequence, whatever the world seed.
            placed = feature.place(level, level.getChunkSource().getGenerator(),
                    RandomSource.create(middle.pack()), middle.getWorldPosition());
        }
        for (int dx = 0; dx < 3; dx++) for (int dz = 0; dz < 3; dz++) {
            // Stamped even without a host, so the cell is not queued again.
            net.minecraft.world.level.chunk.LevelChunk chunk = level.getChunkSource().getChunkNow(cx * 3 + dx, cz * 3 + dz);
            // Chunks of the cell that are not loaded now stay unstamped.
            if (chunk != null) chunk.setData(STAMP, VERSION);
        }
        return placed;
    }

    /** The three-by-three cell a chunk belongs to. Floor division keeps negative coordinates in the right cell. */
    public static long cellOf(ChunkPos chunk) {
        // Chunk x -1 gives cell -1; plain division would give 0 and put chunks -2 through 2 in one
        // cell.
        return ChunkPos.pack(Math.floorDiv(chunk.x(), 3), Math.floorDiv(chunk.z(), 3));
    }

    /** Any chunk of the cell loaded: enough to keep it queued, not enough to lay. */
    private static boolean anyLoaded(ServerLevel level, long cell) {
        int cx = ChunkPos.getX(cell), cz = ChunkPos.getZ(cell);
        for (int dx = 0; dx < 3; dx++) for (int dz = 0; dz < 3; dz++)
            if (level.getChunkSource().getChunkNow(cx * 3 + dx, cz * 3 + dz) != null) return true;
        return false;
    }

    /** All nine chunks of the cell loaded. */
    private static boolean allLoaded(ServerLevel level, long cell) {
        int cx = ChunkPos.getX(cell), cz = ChunkPos.getZ(cell);
        for (int dx = 0; dx < 3; dx++) for (int dz = 0; dz < 3; dz++)
            if (level.getChunkSource().getChunkNow(cx * 3 + dx, cz * 3 + dz) == null) return false;
        return true;
    }
}
