/*
 * Resolves which bindings of a depot channel count and can be reached from a position, reads the
 * stock held by bound blocks, and moves items and fluids into and out of them. counted keeps the
 * owner's non-bus bindings oldest first, each within its tier's link count, and reach then filters
 * those by each binding's tier and an optional cap. refresh rereads one binding through its block
 * capabilities and hands the summed stock from read and readFluids to DepotNetwork.seen. take,
 * store and storeFluid walk a member list in priority order inside the caller's transaction, using
 * items, fluids and tag, which give null for unloaded or changed blocks. The static refreshes
 * counter is shared by all callers.
 */
package com.belvatix.depot;

import com.belvatix.storage.Stocked;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class Depot {

    /**
     * Only static helpers live here, so instances are never made.
     */
    private Depot() {
    }

    /**
     * Without a cap, each binding is limited only by its own tier.
     */
    public static List<DepotNetwork.Link> reach(MinecraftServer server, DepotChannel channel,
                                                ResourceKey<Level> world, BlockPos from) {
        return reach(server, channel, world, from, null);
    }

    public static List<DepotNetwork.Link> reach(MinecraftServer server, DepotChannel channel,
                                                ResourceKey<Level> world, BlockPos from, @Nullable DepotTier cap) {
        // The cap is applied after each binding's own tier check, so a binding must pass both; a
        // wholeWorld binding 100 blocks away is still dropped when the cap is not wholeWorld.
        List<DepotNetwork.Link> reached = reachByTags(server, channel, world, from);
        if (cap != null) {
            reached.removeIf(link -> !reaches(cap, link, world, from));
        }
        return reached;
    }

    /**
     * Bindings in another world reach only through crossWorld; in the same world, wholeWorld or a
     * squared distance of at most 4096 (64 blocks) is needed. For example, offsets of 40 and 50
     * give 1600 + 2500 = 4100, which is out of reach.
     */
    static boolean reaches(DepotTier tier, DepotNetwork.Link link, ResourceKey<Level> world, BlockPos from) {
        if (!link.id.world().equals(world)) {
            return tier.crossWorld;
        }
        return tier.wholeWorld || link.id.pos().distSqr(from) <= 4096.0;
    }

    private static List<DepotNetwork.Link> reachByTags(MinecraftServer server, DepotChannel channel,
                                                       ResourceKey<Level> world, BlockPos from) {
        List<DepotNetwork.Link> reached = new ArrayList<>();
        for (DepotNetwork.Link link : counted(server, channel)) {
            if (reaches(link.tier, link, world, from)) {
                reached.add(link);
            }
        }
        return reached;
    }

    /**
     * The bindings of a channel that count: those still held by the channel's owner, bus bindings
     * excluded, oldest first, each only while its position is within its tier's link count.
     * Bindings in worlds that no longer exist are dropped from the network.
     */
    static List<DepotNetwork.Link> counted(MinecraftServer server, DepotChannel channel) {
        DepotNetwork network = DepotNetwork.get(server);
        ServerScoreboard scoreboard = server.getScoreboard();
        List<DepotNetwork.Link> all = new ArrayList<>();
        for (DepotNetwork.Link link : network.members(channel)) {
            // The owner is rechecked now through the scoreboard, so a binding whose holder has
            // since changed stops counting without being removed.
            if (channel.owner().equals(link.ownerNow(scoreboard)) && !DepotBusLinks.isBus(link)) {
                all.add(link);
            }
        }
        // Bindings in missing worlds are also removed from the network, and this runs before
        // sorting, so they take no slot in the link count.
        all.removeIf(link -> {
            if (server.getLevel(link.id.world()) != null) {
                return false;
            }
            network.leave(link.id);
            return true;
        });
        all.sort(Comparator.comparingLong(link -> link.order));
        List<DepotNetwork.Link> counted = new ArrayList<>(all.size());
        // The index is compared with each binding's own tier limit, and dropped bindings still use
        // up their index. With a four-link binding at index 0 and a one-link binding at index 1,
        // only the first counts, because 1 < 1 fails.
        for (int i = 0; i < all.size(); i++) {
            DepotNetwork.Link link = all.get(i);
            if (i < link.tier.links) {
                counted.add(link);
            }
        }
        return counted;
    }

    /**
     * Team keys and strings that are not valid UUIDs both give null instead of throwing.
     */
    static @Nullable UUID uuid(String key) {
        try {
            return key.startsWith("team:") ? null : UUID.fromString(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static @Nullable ServerLevel loaded(MinecraftServer server, DepotNetwork.Link link) {
        ServerLevel level = server.getLevel(link.id.world());
        // This is null when the world is gone or the chunk holding the binding is not loaded.
        return level != null && level.isLoaded(link.id.pos()) ? level : null;
    }

    /**
     * A binding is honoured only while its block is still the block it was bound to, or when it
     * was bound to no particular block.
     */
    static boolean intact(ServerLevel level, DepotNetwork.Link link) {
        // An empty block string marks a binding made for no particular block.
        return link.block.isEmpty() || link.block.equals(DepotTag.identity(level, link.id.pos()));
    }

    public static boolean isLoaded(MinecraftServer server, DepotNetwork.Link link) {
        return loaded(server, link) != null;
    }

    public static @Nullable ResourceHandler<ItemResource> items(MinecraftServer server, DepotNetwork.Link link) {
        ServerLevel level = loaded(server, link);
        // This is null when the binding is unloaded, when its block has changed, or when the block
        // has no item capability on that face.
        return level == null || !intact(level, link) ? null
                : level.getCapability(Capabilities.Item.BLOCK, link.id.pos(), link.id.face());
    }

    public static @Nullable ResourceHandler<FluidResource> fluids(MinecraftServer server, DepotNetwork.Link link) {
        ServerLevel level = loaded(server, link);
        return level == null || !intact(level, link) ? null
                : level.getCapability(Capabilities.Fluid.BLOCK, link.id.pos(), link.id.face());
    }

    public static @Nullable DepotTag tag(MinecraftServer server, DepotNetwork.Link link) {
        ServerLevel level = loaded(server, link);
        // Unlike items and fluids, this does not check that the block is intact.
        return level == null ? null : DepotTags.at(level, link.id.pos(), link.id.face());
    }

    /**
     * Counts every refresh that went on to query capabilities, across all bindings; it is never
     * reset here.
     */
    public static long refreshes;

    /**
     * Rereads a loaded binding's block. A binding whose block changed loses its tag (dropped as an
     * item) or is forgotten; a stocked block that reports no change since the last read is skipped.
     *
     * @return true if the binding was dropped or its stock changed
     */
    public static boolean refresh(MinecraftServer server, DepotNetwork.Link link) {
        ServerLevel level = loaded(server, link);
        if (level == null) {
            return false;
        }
        if (!intact(level, link)) {
            // Only the Link object still registered for this id may act, so a stale copy cannot
            // drop the tag or leave the network a second time.
            if (DepotNetwork.get(server).link(link.id) != link) {
                return false;
            }
            // The bound block is gone: drop its tag as an item, or forget the binding if no tag is left.
            DepotTag gone = DepotTags.remove(level, link.id.pos(), link.id.face());
            if (gone != null) {
                Block.popResource(level, link.id.pos(), DepotTags.item(gone));
            } else {
                DepotNetwork.get(server).leave(link.id);
            }
            return true;
        }
        if (DepotBusLinks.isBus(link)) {
            // Bus bindings are not read; the identity check above is all they get.
            return false;
        }
        BlockEntity entity = level.getBlockEntity(link.id.pos());
        // Blocks that are not Stocked get Long.MIN_VALUE, and the skip below needs Stocked, so
        // such blocks are reread on every call.
        long changes = entity instanceof Stocked stocked ? stocked.stockChanges() : Long.MIN_VALUE;
        if (entity instanceof Stocked && changes == link.seenChanges) {
            return false;
        }
        // Both counters rise even when no capability is found below.
        refreshes++;
        link.reads++;
        ResourceHandler<ItemResource> itemHandler =
                level.getCapability(Capabilities.Item.BLOCK, link.id.pos(), link.id.face());
        ResourceHandler<FluidResource> fluidHandler =
                level.getCapability(Capabilities.Fluid.BLOCK, link.id.pos(), link.id.face());
        // Returning here leaves seenChanges as it was, so a Stocked block with no handlers is
        // queried again on the next refresh.
        if (itemHandler == null && fluidHandler == null) {
            return false;
        }
        List<DepotNetwork.Stored> items = read(itemHandler);
        List<DepotNetwork.StoredFluid> fluids = readFluids(fluidHandler);
        // The change counter is recorded only after a full read, so a skipped read is never marked
        // as seen.
        link.seenChanges = changes;
        // The overworld clock is used for every world, so lastSeen values from different worlds
        // compare on one timeline.
        link.lastSeen = server.overworld().getGameTime();
        return DepotNetwork.get(server).seen(link, items, fluids);
    }

    public static List<DepotNetwork.Stored> read(@Nullable ResourceHandler<ItemResource> handler) {
        if (handler == null) {
            return List.of();
        }

        // Insertion order keeps kinds in the order their first slot was seen, and a long[1] serves
        // as a mutable sum.
        Map<ItemKey, long[]> totals = new LinkedHashMap<>();
        for (int i = 0; i < handler.size(); i++) {
            ItemResource resource = handler.getResource(i);
            long amount = handler.getAmountAsLong(i);
            if (resource.isEmpty() || amount <= 0) {
                continue;
            }
            // Keys use a count-1 copy, and equality ignores the count, so slots of 64 and 32 of
            // the same item with the same components merge into one entry of 96.
            long[] total = totals.get(new ItemKey(resource.toStack(1)));
            // At most 2048 distinct kinds are counted per handler.
            if (total == null && totals.size() >= 2048) {
                continue;
            }
            if (total == null) {
                totals.put(new ItemKey(resource.toStack(1)), total = new long[1]);
            }
            total[0] += amount;
        }

        List<DepotNetwork.Stored> stored = new ArrayList<>(totals.size());
        totals.forEach((key, total) -> stored.add(new DepotNetwork.Stored(key.stack(), total[0])));
        return stored;
    }

    public static List<DepotNetwork.StoredFluid> readFluids(@Nullable ResourceHandler<FluidResource> handler) {
        if (handler == null) {
            return List.of();
        }

        Map<Fluid, long[]> totals = new LinkedHashMap<>();
        for (int i = 0; i < handler.size(); i++) {
            FluidResource resource = handler.getResource(i);
            long amount = handler.getAmountAsLong(i);
            if (resource.isEmpty() || amount <= 0 || resource.getFluid() == Fluids.EMPTY) {
                continue;
            }
            // Totals are keyed by Fluid alone, so resources that share a fluid but differ
            // otherwise are summed together.
            totals.computeIfAbsent(resource.getFluid(), f -> new long[1])[0] += amount;
        }

        List<DepotNetwork.StoredFluid> stored = new ArrayList<>(totals.size());
        totals.forEach((fluid, total) -> stored.add(new DepotNetwork.StoredFluid(fluid, total[0])));
        return stored;
    }

    /**
     * Takes from the lowest priority binding first, newest first among equals. A binding whose
     * block has changed or is unloaded gives nothing.
     */
    public static int take(MinecraftServer server, List<DepotNetwork.Link> members, ItemResource item,
                           int amount, TransactionContext transaction) {
        return take(server, members, item, amount, transaction, null);
    }

    public static int take(MinecraftServer server, List<DepotNetwork.Link> members, ItemResource item,
                           int amount, TransactionContext transaction, @Nullable Collection<DepotNetwork.Link> touched) {
        List<DepotNetwork.Link> order = new ArrayList<>(members);
        // The sort works on a copy, leaving the caller's list unchanged. It orders by ascending
        // priority, and among equal priorities higher order values come first.
        order.sort(Comparator.<DepotNetwork.Link>comparingInt(link -> link.priority)
                .thenComparing(link -> -link.order));

        int taken = 0;
        for (DepotNetwork.Link link : order) {
            if (taken >= amount) {
                break;
            }
            ResourceHandler<ItemResource> handler = items(server, link);
            if (handler == null) {
                continue;
            }
            // Each handler is asked only for what is still missing. The caller's transaction
            // decides whether the extraction sticks.
            int got = handler.extract(item, amount - taken, transaction);
            // touched gets only the bindings that actually gave something.
            if (got > 0 && touched != null) {
                touched.add(link);
            }
            taken += got;
        }
        return taken;
    }

    /**
     * Stores into the highest priority binding first, oldest first among equals, only where the
     * tag passes the item and no further than the tag's fill mark.
     */
    public static int store(MinecraftServer server, List<DepotNetwork.Link> members, ItemResource item,
                            int amount, TransactionContext transaction) {
        return store(server, members, item, amount, transaction, null);
    }

    public static int store(MinecraftServer server, List<DepotNetwork.Link> members, ItemResource item,
                            int amount, TransactionContext transaction, @Nullable Collection<DepotNetwork.Link> touched) {
        List<DepotNetwork.Link> order = new ArrayList<>(members);
        // Bindings are ordered by descending priority, then by ascending order.
        order.sort(Comparator.<DepotNetwork.Link>comparingInt(link -> -link.priority)
                .thenComparingLong(link -> link.order));

        int stored = 0;
        for (DepotNetwork.Link link : order) {
            if (stored >= amount) {
                break;
            }

            // A null tag means the binding is unloaded or carries no tag on that face.
            DepotTag tag = tag(server, link);
            if (tag == null || !tag.passes(item)) {
                continue;
            }

            ResourceHandler<ItemResource> handler = items(server, link);
            if (handler == null) {
                continue;
            }

            int room = amount - stored;
            // A fill mark of 100 or more sets no limit beyond the handler itself. Otherwise room
            // is clamped: with 500 asked and 300 below the mark, only 300 are offered. The int
            // cast holds because room already fits in an int.
            if (tag.fillMark() < 100) {
                room = (int) Math.min(room, Math.max(0L, belowMark(handler, item, tag.fillMark())));
            }
            if (room <= 0) {
                continue;
            }

            int put = handler.insert(item, room, transaction);
            if (put > 0 && touched != null) {
                touched.add(link);
            }
            stored += put;
        }
        return stored;
    }

    /**
     * Stores fluid in priority order like {@link #store}, but only into bindings whose tag is a
     * blacklist or has no filter at all.
     */
    public static int storeFluid(MinecraftServer server, List<DepotNetwork.Link> members, FluidResource fluid,
                                 int amount, TransactionContext transaction,
                                 @Nullable Collection<DepotNetwork.Link> touched) {
        List<DepotNetwork.Link> order = new ArrayList<>(members);
        order.sort(Comparator.<DepotNetwork.Link>comparingInt(link -> -link.priority)
                .thenComparingLong(link -> link.order));

        int stored = 0;
        for (DepotNetwork.Link link : order) {
            if (stored >= amount) {
                break;
            }

            DepotTag tag = tag(server, link);
            if (tag == null) {
                continue;
            }
            // A whitelist tag with a filter does not take fluids.
            if (!tag.blacklist() && (!tag.filter().isEmpty() || tag.filterTag().isPresent())) {
                continue;
            }

            ResourceHandler<FluidResource> handler = fluids(server, link);
            if (handler == null) {
                continue;
            }

            int room = amount - stored;
            if (tag.fillMark() < 100) {
                // This applies the same fill-mark clamp as store, but uses the total tank
                // capacity.
                room = (int) Math.min(room, Math.max(0L, belowFluidMark(handler, fluid, tag.fillMark())));
            }
            if (room <= 0) {
                continue;
            }

            int put = handler.insert(fluid, room, transaction);
            if (put > 0 && touched != null) {
                touched.add(link);
            }
            stored += put;
        }
        return stored;
    }

    /**
     * How much of an item may be put into a handler before it passes the fill mark: the slots
     * left below the mark, after counting how full each slot already is, times the largest slot
     * capacity for the item.
     */
    static long belowMark(ResourceHandler<ItemResource> handler, ItemResource item, int mark) {
        int size = handler.size();
        if (size <= 0) {
            return 0;
        }
        double full = 0;    // filled share, counted in slots
        long perSlot = 0;
        for (int i = 0; i < size; i++) {
            ItemResource there = handler.getResource(i);
            long amount = handler.getAmountAsLong(i);
            // An empty slot is asked its capacity for the incoming item, while an occupied slot is
            // asked for what it already holds, so each slot's share is measured against its own
            // contents.
            long capacity = handler.getCapacityAsLong(i, there.isEmpty() ? item : there);
            if (amount > 0 && capacity > 0) {
                full += Math.min(1.0, (double) amount / capacity);
            }
            // perSlot is the largest capacity for the incoming item over all slots, including
            // slots holding other things.
            perSlot = Math.max(perSlot, handler.getCapacityAsLong(i, item));
        }
        // With 10 slots and a mark of 80, 8 slots may be filled. Three full slots and one
        // half-full slot make 3.5, leaving 4.5; at 64 per slot, that is 288 items.
        double slotsLeft = size * (mark / 100.0) - full;
        if (slotsLeft <= 0) {
            return 0;
        }
        double room = slotsLeft * perSlot;
        // The value is clamped before the cast, so huge capacities saturate at Long.MAX_VALUE.
        return room >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) room;
    }

    static long belowFluidMark(ResourceHandler<FluidResource> handler, FluidResource fluid, int mark) {
        double held = 0;
        double capacity = 0;
        for (int i = 0; i < handler.size(); i++) {
            FluidResource there = handler.getResource(i);
            held += handler.getAmountAsLong(i);
            capacity += handler.getCapacityAsLong(i, there.isEmpty() ? fluid : there);
        }
        // With 16000 total capacity, a mark of 50 and 5000 held, this gives 3000. A handler with
        // no tanks has no capacity and so gives 0.
        double room = capacity * (mark / 100.0) - held;
        if (room <= 0) {
            return 0;
        }
        return room >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) room;
    }

    /**
     * Keys stacks by item and components, ignoring the count.
     */
    public record ItemKey(ItemStack stack) {
        @Override
        public boolean equals(Object other) {
            // Equality and hashing both use the item and its components, so they stay consistent
            // with each other and ignore the stack count.
            return other instanceof ItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(stack);
        }
    }
}
