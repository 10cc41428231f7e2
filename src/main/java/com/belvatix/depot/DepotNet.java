package com.belvatix.depot;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;

/** Messages between the depot viewer and the server. */
public final class DepotNet {
    /** Take modes. */
    public static final int STACK = 0, HALF = 1, ONE = 2, TO_INVENTORY = 3;
    /**
     * Flag bits for View.flags, combined by OR; a value of 6 means both SOME_UNLOADED and
     * AWAY_UNLOADED are set.
     */
    public static final int POWERED = 1, SOME_UNLOADED = 2, AWAY_UNLOADED = 4;
    static final Channel CHANNEL = Channel.create("belvatix", "1");
    /** One listing message for the viewer; reset starts a fresh listing. */
    public record View(boolean reset, List<Entry> items, List<FluidEntry> fluids, int channel, int flags) {
        /**
         * Decoding rejects a list longer than BATCH. Senders must split items through batch and
         * cap fluids through capFluids before building a View.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, View::reset,
                Entry.CODEC.apply(ByteBufCodecs.list(DepotNet.BATCH)), View::items,
                FluidEntry.CODEC.apply(ByteBufCodecs.list(DepotNet.BATCH)), View::fluids,
                ByteBufCodecs.VAR_INT, View::channel,   // current channel for the selector
                ByteBufCodecs.VAR_INT, View::flags,
                View::new);
    }

    /** Take an item from the depot in one of the take modes. */
    public record Take(ItemStack item, int mode) {
        static final StreamCodec<RegistryFriendlyByteBuf, Take> CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Take::item,
                ByteBufCodecs.VAR_INT, Take::mode,
                Take::new);
    }

    /** Store the carried stack, or one of it. */
    public record Store(boolean one) {
        static final StreamCodec<RegistryFriendlyByteBuf, Store> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Store::one, Store::new);
    }

    /** Select the viewed channel. */
    public record SetChannel(int channel) {
        static final StreamCodec<RegistryFriendlyByteBuf, SetChannel> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetChannel::channel, SetChannel::new);
    }

    public static final Message<View> VIEW = DepotNet.CHANNEL.toClient("depot_view", View.CODEC);
    /**
     * The handler acts only while the sender's open menu is a DepotViewer; a message that arrives
     * after the viewer has closed does nothing.
     */
    public static final Message<Take> TAKE = DepotNet.CHANNEL.toServer("depot_take", Take.CODEC, (player, take) -> {
        if (player.containerMenu instanceof DepotViewer menu) menu.depot().take(player, take.item(), take.mode());
    }).validate(Validators.rateLimit(40));
    /** The carried stack, or one of it, into the storage. */
    public static final Message<Store> STORE = DepotNet.CHANNEL.toServer("depot_store", Store.CODEC, (player, store) -> {
        if (player.containerMenu instanceof DepotViewer menu) menu.depot().storeCarried(player, store.one());
    }).validate(Validators.rateLimit(40));
    /** Forget the unreachable links of the viewed channel. */
    public static final Message<Store> FORGET = DepotNet.CHANNEL.toServer("depot_forget", Store.CODEC, (player, store) -> {
        if (player.containerMenu instanceof DepotViewer menu) menu.depot().forgetUnreachable(player);
    }).validate(Validators.rateLimit(2));
    /** Channel selection. */
    public static final Message<SetChannel> SET_CHANNEL = DepotNet.CHANNEL.toServer("depot_channel", SetChannel.CODEC, (player, set) -> {
        if (player.containerMenu instanceof DepotViewer menu) menu.depot().setChannel(player, set.channel());
    }).validate(Validators.rateLimit(10));

    /**
     * Takes the next batch of entries from pending, bounded by count and by an estimate of the
     * encoded bytes. Entries with components are measured by encoding them; a plain stack costs
     * a fixed estimate.
     */
    /** Estimated wire bytes per plain-stack entry; a wrong estimate only splits a batch earlier. */
    static final int PLAIN_ENTRY_BYTES = 32;

    /**
     * Peeks before polling, so an entry that does not fit stays at the head of pending for the
     * next call. The first entry is always taken, even when it alone exceeds BATCH_BYTES, so every
     * call on a non-empty queue makes progress. With only plain stacks the count limit binds
     * first: 512 entries at 32 bytes come to 16384 bytes, far under the 262144-byte budget.
     */
    public static List<Entry> batch(java.util.Deque<Entry> pending, net.minecraft.core.RegistryAccess registries) {
        var indices = new ArrayList<Entry>();
        int used = 0;
        io.netty.buffer.ByteBuf scratch = null;
        RegistryFriendlyByteBuf sizer = null;
        try {
            while (!pending.isEmpty() && indices.size() < DepotNet.BATCH) {
                int cost;
                Entry next = pending.peek();
                if (next.item().getComponentsPatch().isEmpty()) cost = PLAIN_ENTRY_BYTES;
                else {
                    // The scratch buffer is created only once an entry with components appears,
                    // and it is reused for the rest of the call.
                    if (sizer == null) {
                        scratch = io.netty.buffer.Unpooled.buffer();
                        sizer = new RegistryFriendlyByteBuf(scratch, registries);
                    }
                    // Resets the indices so writerIndex measures this entry alone.
                    sizer.clear();
                    Entry.CODEC.encode(sizer, next);
                    cost = scratch.writerIndex();
                }
                if (!indices.isEmpty() && used + cost > DepotNet.BATCH_BYTES) return indices;
                used += cost;
                indices.add(pending.poll());
            }
            return indices;
        } finally {
            // releasing the wrapper releases the scratch buffer it wraps
            if (sizer != null) sizer.release();
        }
    }

    /** Keeps the largest fluids when there are more than fit in one message. */
    public static List<FluidEntry> capFluids(List<FluidEntry> fluids) {
        // At or under the limit, the same list comes back unsorted. Above it, the caller's list is
        // sorted in place by live plus away, largest first, so it must be mutable and ends up
        // reordered.
        if (fluids.size() <= DepotNet.BATCH) return fluids;
        fluids.sort(Comparator.comparingLong((DepotNet.FluidEntry e) -> e.live() + e.away()).reversed());
        // Copied so the result does not stay a view of the caller's list.
        return List.copyOf(fluids.subList(0, DepotNet.BATCH));
    }

    /**
     * The encoded byte size of one entry, measured in a fresh buffer on each call.
     */
    public static int size(Entry entry, net.minecraft.core.RegistryAccess registries) {
        var buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registries);
        try {
            Entry.CODEC.encode(buf, entry);
            return buf.writerIndex();
        } finally {
            buf.release();
        }
    }

    public static void register(IEventBus modBus) {
        DepotNet.CHANNEL.register(modBus);
    }

    /** Most entries per listing message. */
    public static final int BATCH = 512;
    /** Byte budget per listing message. */
    public static final int BATCH_BYTES = 256 * 1024;

    private DepotNet() {}

    /**
     * One item kind in the view: a prototype to take by, what the channel holds, and how much of it
     * is inside unloaded chunks.
     */
    public record Entry(ItemStack item, long live, long away) {
        static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Entry::item,
                ByteBufCodecs.VAR_LONG, Entry::live,
                ByteBufCodecs.VAR_LONG, Entry::away,
                Entry::new);
    }

    /** A held fluid, with the same loaded and unloaded split. */
    public record FluidEntry(net.minecraft.world.level.material.Fluid fluid, long live, long away) {
        static final StreamCodec<RegistryFriendlyByteBuf, FluidEntry> CODEC = StreamCodec.composite(
                ByteBufCodecs.registry(net.minecraft.core.registries.Registries.FLUID), FluidEntry::fluid,
                ByteBufCodecs.VAR_LONG, FluidEntry::live,
                ByteBufCodecs.VAR_LONG, FluidEntry::away,
                FluidEntry::new);
    }
}
