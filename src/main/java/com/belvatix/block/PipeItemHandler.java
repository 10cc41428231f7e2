package com.belvatix.block;

import com.belvatix.conduit.Conduits;
import com.belvatix.conduit.PipeCovers;
import com.belvatix.conduit.PipeSides;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * The item handler a pipe presents on each side. Inserted items are routed
 * straight on to the targets found by {@link ItemRoutes}; {@code insert}
 * reports how many of them were actually placed.
 *
 * <p>Nothing is ever stored in the pipe, so extraction yields nothing.
 */
public class PipeItemHandler implements ResourceHandler<ItemResource> {
    /** Guards against re-entrant routing while an insert is being routed. */
    private static final ThreadLocal<Boolean> ROUTING = ThreadLocal.withInitial(() -> false);

    private final Level level;
    private final BlockPos pipe;
    /** The side items enter from, or null when unknown. */
    private final @Nullable Direction entry;

    public PipeItemHandler(Level level, BlockPos pipe, @Nullable Direction entry) {
        this.level = level;
        this.pipe = pipe;
        this.entry = entry;
    }

    @Override
    public int size() {
        // One slot is reported, but it is always empty with room to spare, so callers offer items
        // and never find any to take.
        return 1;
    }

    @Override
    public ItemResource getResource(int slot) {
        return ItemResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int slot) {
        return 0;
    }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        return true;
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        // When ROUTING is set, this thread is already routing an insert. A target that feeds back
        // into a pipe gets 0 instead of recursing.
        if (ROUTING.get() || resource.isEmpty() || amount <= 0) return 0;
        // A pipe side that does not take items in, or whose cover rejects this
        // resource, accepts nothing.
        if (entry != null
                && Conduits.inGroup(level, pipe, ItemPipeBlock.class) instanceof ItemPipeBlock here
                && (!PipeSides.mode(level, pipe, here, entry).takesIn()
                || !PipeCovers.allows(PipeCovers.at(level, pipe, here, entry), resource)))
            return 0;
        // The finally block clears the flag even if routing throws, so later inserts on this
        // thread are not refused.
        ROUTING.set(true);
        try {
            return route(resource, amount, transaction);
        } finally {
            ROUTING.set(false);
        }
    }

    private int route(ItemResource resource, int amount, TransactionContext transaction) {
        // On the client, nothing is routed.
        if (!(level instanceof ServerLevel server)) return 0;
        ItemRoutes.Routes routes = ItemRoutes.get(level).from(server, pipe, entry);
        if (routes == null || routes.targets.isEmpty()) return 0;
        if (routes.roundRobin) return roundRobin(routes, resource, amount, transaction);

        // The sequential start index resets once per second of game time (20 ticks). For example,
        // ticks 40 to 59 all share second 2.
        long second = level.getGameTime() / 20;
        if (routes.second != second) { routes.next = 0; routes.second = second; }

        int moved = 0;
        int n = routes.targets.size();
        for (int i = 0; i < n && moved < amount; i++) {
            int index = (routes.next + i) % n;
            int inserted = give(routes, routes.targets.get(index), resource, amount - moved, transaction);
            if (inserted > 0) {
                moved += inserted;
                // next stays on the last target that took items, so the next insert in the same
                // second tries that target first.
                routes.next = index;
            }
        }
        return moved;
    }

    /**
     * Deal the items out in passes across the targets. A target that accepts
     * less than it was offered is skipped from then on.
     */
    private int roundRobin(ItemRoutes.Routes routes, ItemResource resource, int amount, TransactionContext transaction) {
        int moved = 0;
        int n = routes.targets.size();
        int live = n;
        boolean fed = true;
        boolean[] stopped = new boolean[n];
        // The passes stop once everything is moved, when a whole pass moves nothing, or when every
        // target has stopped.
        while (moved < amount && fed && live > 0) {
            fed = false;
            // Split this pass evenly across the targets still taking.
            int slice = Math.max(1, (amount - moved) / live);
            int from = routes.next;
            for (int i = 0; i < n && moved < amount; i++) {
                int index = (from + i) % n;
                if (stopped[index]) continue;
                int offer = Math.min(slice, amount - moved);
                int inserted = give(routes, routes.targets.get(index), resource, offer, transaction);
                // A target that takes less than its offer counts as full for the rest of this
                // insert.
                if (inserted < offer) { stopped[index] = true; live--; }
                if (inserted > 0) {
                    moved += inserted;
                    fed = true;
                    // next moves past the last target fed, so the next insert starts with the
                    // following target.
                    routes.next = (index + 1) % n;
                }
            }
        }
        return moved;
    }

    private int give(ItemRoutes.Routes routes, ItemRoutes.Target target,
                     ItemResource resource, int amount, TransactionContext transaction) {
        if (!PipeCovers.allows(target.cover(), resource)) return 0;
        var tile = target.handler().getCapability();
        if (tile == null) return 0;
        // Never push past what the most congested pipe on the path still has room for.
        int room = amount;
        // room is the smallest leftover capacity on the path. For example, an offer of 64 through
        // pipes with 32 and 8 left allows 8.
        for (int i = 0; i < target.path().length && room > 0; i++)
            room = Math.min(room, routes.grid.traffic(target.path()[i]).left(level, routes.grid.pipe(target.path()[i]).itemsPerSecond()));
        if (room <= 0) return 0;
        int inserted = ResourceHandlerUtil.insertStacking(tile, resource, room, transaction);
        if (inserted > 0)
            for (int node : target.path())
                routes.grid.traffic(node).use(level, inserted, transaction);
        return inserted;
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        // Nothing is stored in the pipe, so nothing can be extracted.
        return 0;
    }
}
