// Stand-in for the host: forces chunks to stay loaded on behalf of block owners, and checks those tickets when a level loads.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class TicketController {
    private final Identifier id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<BlockPos, Set<Long>>> tickets = new HashMap<>();

    public TicketController(Identifier id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public Identifier id() {
        return id;
    }

    /**
     * Only records the chunk for its owner here and ignores ticking; NeoForge also adds a real
     * ticket that keeps the chunk loaded and tracks ticking tickets apart.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Map<BlockPos, Set<Long>> byOwner = tickets.computeIfAbsent(level, l -> new HashMap<>());
        long chunk = ChunkPos.pack(chunkX, chunkZ);
        if (add) return byOwner.computeIfAbsent(owner.immutable(), o -> new LinkedHashSet<>()).add(chunk);
        Set<Long> chunks = byOwner.get(owner);
        if (chunks == null || !chunks.remove(chunk)) return false;
        if (chunks.isEmpty()) byOwner.remove(owner);
        return true;
    }

    public void validate(ServerLevel level) {
        if (callback == null) return;
        Map<BlockPos, Set<Long>> byOwner = tickets.computeIfAbsent(level, l -> new HashMap<>());
        callback.validateTickets(level, new TicketHelper(byOwner));
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    public static final class TicketHelper {
        private final Map<BlockPos, Set<Long>> byOwner;

        TicketHelper(Map<BlockPos, Set<Long>> byOwner) {
            this.byOwner = byOwner;
        }

        public Map<BlockPos, Set<Long>> getBlockTickets() {
            return Collections.unmodifiableMap(new HashMap<>(byOwner));
        }

        public void removeAllTickets(BlockPos owner) {
            byOwner.remove(owner);
        }
    }
}
