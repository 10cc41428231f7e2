package com.belvatix.depot;

import com.belvatix.blockentity.hatch.DrawBusBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The Depot Draw Bus's loop: the bus keeps its slots stocked with the items its tag lets through,
 * drawn from the depot links it can reach.
 *
 * <p>The most abundant passing kinds, counting both the reachable links and the bus's own slots, form
 * the keep set, at most one kind per slot. Held stacks of kinds outside the keep set are stored back,
 * and each kept kind is topped up to a full stack. The fill only reruns when
 * {@link DepotNetwork#changes} moves or the bus's contents were used. When the tag goes away or the
 * channel changes, every held stack is handed back to the grid it came from.
 */
public final class DepotDrawBus {
    public static final int LOOK_TICKS = 20;

    private DepotDrawBus() {
    }

    /** State kept for one draw bus between ticks. */
    public static final class Stock {
        /**
         * MIN_VALUE never equals a change count, so the first tick always fills; used starts true
         * for the same reason.
         */
        private long seen = Long.MIN_VALUE;
        /** Set when the bus's contents changed outside a fill, forcing the next fill. */
        private boolean used = true;
        /** True while this loop itself is changing the slots. */
        private boolean filling;
        private boolean real;
        /** The tag and channel the held stacks came from. */
        private @Nullable DepotTag lastTag;
        private @Nullable DepotChannel lastChannel;

        /** Marks the contents as used unless the change came from a fill. */
        public void changed() {
            // Without the filling guard, every fill's own slot edits would mark the bus used and
            // force another fill on the next tick.
            if (!filling) used = true;
        }

        /** Whether the bus holds stacks drawn from the grid. */
        public boolean real() {
            return real;
        }

        public void setReal(boolean value) {
            real = value;
        }
    }

    /**
     * One server tick for one draw bus: keeps its slots stocked from what {@code tag} can reach, and hands
     * the held stacks back when the tag is gone or the channel changed.
     */
    public static void tick(ServerLevel level, DrawBusBlockEntity bus, Stock stock, @Nullable DepotTag tag) {
        BlockPos pos = bus.getBlockPos();
        if (tag == null) {
            // No tag: hand back what it holds to the grid it last drew from.
            if (stock.real) handBack(level, bus, stock, stock.lastTag, stock.lastChannel);
            return;
        }
        DepotChannel channel = DepotBusLinks.channel(level, tag);
        if (channel == null) {
            // No channel for the tag right now: only remember the tag.
            stock.lastTag = tag;
            return;
        }
        // The hand-back must happen before lastTag and lastChannel are overwritten; it resets
        // both, and they are then set to the new channel.
        if (stock.real && stock.lastChannel != null && !stock.lastChannel.equals(channel)) {
            // The channel changed: the held stacks belong to the old one.
            handBack(level, bus, stock, stock.lastTag, stock.lastChannel);
        }
        stock.lastTag = tag;
        stock.lastChannel = channel;
        MinecraftServer server = level.getServer();
        DepotWatch.look(server, channel);
        DepotNetwork network = DepotNetwork.get(server);
        // Nothing to do: the channel has not changed since the last fill and nothing was used since.
        if (network.changes(channel) == stock.seen && !stock.used) return;
        List<DepotNetwork.Link> reach = DepotBusLinks.reach(level, pos, tag);
        // used is cleared before the fill, and the filling flag keeps the fill's own changes from
        // setting it again.
        stock.used = false;
        stock.filling = true;
        try {
            fill(server, bus, stock, tag, reach);
        } finally {
            stock.filling = false;
        }
        // The change count is read after the fill, so the takes and stores this fill made count as
        // seen and do not trigger another fill.
        stock.seen = network.changes(channel);
    }

    /* ---------------- The restock ---------------- */

    private static void fill(MinecraftServer server, DrawBusBlockEntity bus, Stock stock, DepotTag tag,
                             List<DepotNetwork.Link> reach) {
        List<ItemStack> slots = bus.stacks();
        // The total count of every passing kind across the reach.
        Map<Depot.ItemKey, Long> countOf = new HashMap<>();
        for (DepotNetwork.Stored item : reach.isEmpty() ? List.<DepotNetwork.Stored>of() : allItems(reach)) {
            if (tag.passes(ItemResource.of(item.item())))
                countOf.merge(new Depot.ItemKey(item.item()), item.count(), Long::sum);
        }
        // The bus's own passing stacks count too, so what it already holds can stay kept.
        for (ItemStack stack : slots) {
            if (!stack.isEmpty() && tag.passes(ItemResource.of(stack)))
                countOf.merge(new Depot.ItemKey(stack.copyWithCount(1)), (long) stack.getCount(), Long::sum);
        }
        // The keep set: the most abundant kinds, at most one per slot.
        List<Depot.ItemKey> should = new ArrayList<>(countOf.keySet());
        // Kinds are sorted most abundant first; with counts A=500, B=40 and C=3 and two slots, A
        // and B are kept. The order of tied kinds is not fixed.
        should.sort((a, b) -> Long.compare(countOf.get(b), countOf.get(a)));
        if (should.size() > slots.size()) should = should.subList(0, slots.size());
        Set<Depot.ItemKey> keep = new HashSet<>(should);

        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        boolean changed = false;

        // Store back every held stack the keep set no longer wants; what does not fit stays in the slot.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i);
            if (stack.isEmpty() || keep.contains(new Depot.ItemKey(stack.copyWithCount(1)))) continue;
            // The whole stack is offered; anything the reach cannot take stays in its slot.
            int stored = store(server, reach, stack, touched);
            if (stored > 0) {
                stack.shrink(stored);
                changed = true;
            }
        }

        // Top up every kept kind to a full stack.
        for (Depot.ItemKey kind : should) {
            // The last slot already holding this kind, else the first empty one; no slot = skip.
            int slot = -1;
            for (int i = 0; i < slots.size(); i++)
                if (ItemStack.isSameItemSameComponents(slots.get(i), kind.stack())) slot = i;
            if (slot < 0) for (int i = 0; i < slots.size() && slot < 0; i++)
                if (slots.get(i).isEmpty()) slot = i;
            if (slot < 0) continue;
            ItemStack there = slots.get(slot);
            // With a max stack of 64 and 50 held, the room is 14; an empty slot has room for a
            // full stack.
            int room = kind.stack().getMaxStackSize() - there.getCount();
            if (room <= 0) continue;
            int got;
            // Each take is its own root transaction, committed at once, so what was taken is final
            // before the slot is updated.
            try (Transaction transaction = Transaction.openRoot()) {
                got = Depot.take(server, reach, ItemResource.of(kind.stack()), room, transaction, touched);
                transaction.commit();
            }
            if (got <= 0) continue;
            if (there.isEmpty()) slots.set(slot, kind.stack().copyWithCount(got));
            else there.grow(got);
            // real is set only once something has actually been drawn from the grid.
            stock.real = true;
            changed = true;
        }

        // The touched links are refreshed once, after all stores and takes.
        DepotSession.refresh(server, touched);
        if (changed) bus.setChanged();
    }

    private static List<DepotNetwork.Stored> allItems(List<DepotNetwork.Link> reach) {
        List<DepotNetwork.Stored> all = new ArrayList<>();
        for (DepotNetwork.Link link : reach)
            for (DepotNetwork.Stored item : link.items())
                all.add(item);
        return all;
    }

    /* ---------------- Primitives ---------------- */

    /** Stores {@code stack} into the reach; returns how many were stored. */
    private static int store(MinecraftServer server, List<DepotNetwork.Link> reach, ItemStack stack,
                             Set<DepotNetwork.Link> touched) {
        if (reach.isEmpty()) return 0;
        try (Transaction transaction = Transaction.openRoot()) {
            int stored = Depot.store(server, reach, ItemResource.of(stack), stack.getCount(), transaction,
                    touched);
            transaction.commit();
            return stored;
        }
    }

    /* ---------------- Hand back ---------------- */

    /**
     * Stores every held stack back into the grid it was drawn from, drops what does not fit above the
     * bus, clears the slots and resets {@code stock}.
     */
    private static void handBack(ServerLevel level, DrawBusBlockEntity bus, Stock stock,
                                 @Nullable DepotTag tag, @Nullable DepotChannel channel) {
        // Without both tag and channel the reach is empty, so every held stack is dropped above
        // the bus.
        List<DepotNetwork.Link> reach = tag != null && channel != null
                ? DepotBusLinks.reach(level, bus.getBlockPos(), tag, channel) : List.of();
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        List<ItemStack> slots = bus.stacks();
        stock.filling = true;
        try {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack stack = slots.get(i);
                if (stack.isEmpty()) continue;
                int stored = store(level.getServer(), reach, stack, touched);
                if (stored > 0) stack.shrink(stored);
                // Whatever did not fit is dropped as a copy, and the slot is cleared on the next
                // line either way.
                if (!stack.isEmpty()) Block.popResource(level, bus.getBlockPos().above(), stack.copy());
                slots.set(i, ItemStack.EMPTY);
            }
        } finally {
            stock.filling = false;
        }
        DepotSession.refresh(level.getServer(), touched);
        // Reset so the next tag fills right away.
        stock.lastTag = null;
        stock.lastChannel = null;
        stock.real = false;
        // Resetting seen and used makes the next tag fill on its first tick.
        stock.seen = Long.MIN_VALUE;
        stock.used = true;
        bus.setChanged();
    }
}
