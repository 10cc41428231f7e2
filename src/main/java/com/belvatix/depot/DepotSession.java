package com.belvatix.depot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * The server side of one open Depot screen. It decides which network the viewer sees, when that
 * view must rebuild, and what is sent to the screen.
 */
public final class DepotSession {
    /** Links refreshed per tick while the screen is powered. */
    public static final int SLICE = 4;
    /** Ticks between scheduled rebuilds of the view. */
    public static final int REBUILD_TICKS = 20;
    /** Minimum ticks between rebuilds triggered only by a change in the network. */
    public static final int REBUILD_GAP = 5;

    private final AbstractContainerMenu menu;
    private final @Nullable DepotAnchor anchor;
    private final Player player;

    /** Loaded and unloaded links alike. */
    private List<DepotNetwork.Link> reach = List.of();
    /** The channel {@link #reach} was built for; the anchor's channel can change under us. */
    private @Nullable DepotChannel reachKey;
    /** {@link DepotNetwork#changes} as of the last rebuild. */
    private long seenChanges = Long.MIN_VALUE;
    /** Where the next slice of the refresh starts. */
    private int cursor;
    /** Incremented once per {@link #tickView} call. */
    private int ticks;
    /** {@link #ticks} at the last rebuild — what the gap is measured from. */
    private int lastRebuild;
    /** Rebuilds performed. */
    private int rebuilds;
    /**
     * The flags last sent to the screen, so {@link #tickView} resends them only when they change.
     * Starts at {@code -1} so the first tick's state always reaches the screen.
     */
    private int sentFlags = -1;
    /** Something asked for a rebuild (a take, a deposit): it runs on the next view tick. */
    private boolean rebuildNow;
    /** The game time {@link #tick()} last ran at — guards against ticking twice in one game tick. */
    private long tickedAt = Long.MIN_VALUE;
    /** Set while {@link #shownNextTick()} is inside {@code menu.broadcastChanges()}. */
    private boolean syncing;

    /** The channel everything below was sent for. */
    private @Nullable DepotChannel sentChannel;
    /** Whether the anchor could draw power on the last view tick. */
    private boolean powered;
    /** What this viewer was last shown, item by item: loaded and unloaded counts. */
    private final Map<Depot.ItemKey, long[]> sent = new HashMap<>();
    /** Fluids shown, kept separate from the items. */
    private final Map<Fluid, long[]> sentFluids = new HashMap<>();
    /** The changed entries not yet sent; kept between ticks and sent in batches. */
    private final ArrayDeque<DepotNet.Entry> pending = new ArrayDeque<>();
    /** The channel changed: the screen must drop what it holds, and the next push says so. */
    private boolean resetPending;
    /** The fluid list {@link #tickView} has not yet sent. */
    private boolean fluidsPending;
    private List<DepotNet.FluidEntry> fluidView = List.of();

    public DepotSession(AbstractContainerMenu menu, @Nullable DepotAnchor anchor, Player player) {
        this.menu = menu;
        this.anchor = anchor;
        this.player = player;
    }

    public @Nullable DepotAnchor anchor() {
        return anchor;
    }

    /** Whether the anchor could draw power on the last view tick. */
    public boolean powered() {
        return powered;
    }

    /** The session's reach as of its last rebuild. */
    public List<DepotNetwork.Link> reach() {
        return reach;
    }

    public boolean stillValid(Player who) {
        if (anchor == null) return true;
        if (!anchor.stillThere(who)) return false;
        // A server player must also still be allowed to use the anchor.
        return !(who instanceof ServerPlayer server) || anchor.mayUse(server);
    }

    /** Runs one view tick for a server player with an anchor, at most once per game tick. */
    public void tick() {
        // A call made from inside menu.broadcastChanges() in shownNextTick does nothing, so the
        // rebuild it asked for runs on the next tick instead.
        if (syncing) return;
        if (anchor == null || !(player instanceof ServerPlayer server)) return;
        if (anchor.anchorLevel() == null) return;
        long now = anchor.anchorLevel().getGameTime();
        // However many callers tick in one game tick, only the first runs a view tick, so ticks
        // counts game ticks and the SLICE and REBUILD timings hold.
        if (now == tickedAt) return;
        tickedAt = now;
        tickView(server);
    }

    /**
     * Refreshes part of the reach, rebuilds the view when due, and pushes what changed to
     * {@code viewer}.
     */
    public void tickView(ServerPlayer viewer) {
        ServerLevel level = anchor.anchorLevel();
        if (level == null) return;
        MinecraftServer server = level.getServer();
        DepotNetwork network = DepotNetwork.get(server);
        DepotChannel key = anchor.key();
        // On a new channel everything queued or remembered belongs to the old one: clearing sent
        // makes the next rebuild resend every entry, and resetPending makes that rebuild due.
        if (!key.equals(sentChannel)) {
            sent.clear();
            sentFluids.clear();
            pending.clear();
            resetPending = true;
            seenChanges = Long.MIN_VALUE;
            sentChannel = key;
        }
        // A rebuild is due once a second, after a channel change, or when asked for; a change in
        // the network alone triggers one only after the gap.
        boolean second = ticks++ % REBUILD_TICKS == 0;
        // ticks is compared before it is incremented, so the very first call rebuilds, then every
        // 20th (ticks 0, 20, 40 ...).
        boolean due = second || resetPending || rebuildNow;
        // Both sides use the incremented count: a rebuild at ticks 1 opens the gap again from
        // ticks 6.
        boolean gapOver = ticks - lastRebuild >= REBUILD_GAP;
        // The reach is rebuilt before drawing power, so the draw is sized by the current links.
        if (due || (gapOver && network.changes(key) != seenChanges)) {
            reach = reachNow(server);
            reachKey = key;
        }
        // The draw is sized by every link in reach, unloaded ones included.
        powered = anchor.draw(reach.size());
        if (powered && !reach.isEmpty()) {
            // At most SLICE links per tick; a reach of 10 is walked 0-3, 4-7, then 8, 9, 0, 1, so
            // every link is refreshed in turn.
            for (int i = 0; i < Math.min(SLICE, reach.size()); i++) {
                // floorMod keeps the index valid after the cursor overflows.
                Depot.refresh(server, reach.get(Math.floorMod(cursor++, reach.size())));
            }
        }
        // Read again after the slice, so a change the refresh recorded can trigger the rebuild
        // below even when the reach was not rebuilt above.
        long changes = network.changes(key);
        if (due || (gapOver && changes != seenChanges)) {
            // The bookkeeping is updated before rebuild runs, so the gap is measured from this
            // tick.
            seenChanges = changes;
            lastRebuild = ticks;
            rebuildNow = false;
            rebuilds++;
            rebuild(server, level);
        }
        int flags = flags(server, level);
        // A send happens only when something is queued, the channel reset, fluids changed or the
        // flags differ; the -1 start forces one on the first tick.
        if (resetPending || !pending.isEmpty() || fluidsPending || flags != sentFlags) {
            List<DepotNet.Entry> batch = DepotNet.batch(pending, server.registryAccess());
            // 256 marks a view that carries no fluid update.
            DepotNet.VIEW.sendTo(viewer,
                    new DepotNet.View(resetPending, batch,
                            fluidsPending ? fluidView : List.of(),
                            key.number(), flags | (fluidsPending ? 0 : 256)));
            resetPending = false;
            fluidsPending = false;
            sentFlags = flags;
        }
    }

    /** Rebuilds performed since the session was opened. */
    public int rebuilds() {
        return rebuilds;
    }

    /** Asks for the view to be rebuilt on the next view tick and syncs the menu now. */
    public void shownNextTick() {
        rebuildNow = true;
        // Keeps tick() from running while the menu syncs.
        syncing = true;
        try {
            menu.broadcastChanges();
        } finally {
            syncing = false;
        }
    }

    /** The loaded-or-not reach of the anchor, or nothing when its level is gone. */
    private List<DepotNetwork.Link> reachNow(MinecraftServer server) {
        ServerLevel level = anchor.anchorLevel();
        return level == null
                ? List.of()
                : Depot.reach(server, anchor.key(), level.dimension(), anchor.anchorPos(), anchor.reachCap());
    }

    /** Totals the reach and queues the item entries and fluids that differ from what was sent. */
    private void rebuild(MinecraftServer server, ServerLevel level) {
        Map<Depot.ItemKey, long[]> now = new HashMap<>();
        Map<Fluid, long[]> fluids = new HashMap<>();
        for (DepotNetwork.Link link : reach) {
            // Column 0 counts loaded links, column 1 unloaded ones.
            int column = Depot.isLoaded(server, link) ? 0 : 1;
            for (DepotNetwork.Stored stored : link.items())
                now.computeIfAbsent(new Depot.ItemKey(stored.item()), key -> new long[2])[column] += stored.count();
            for (DepotNetwork.StoredFluid stored : link.fluids())
                fluids.computeIfAbsent(stored.fluid(), key -> new long[2])[column] += stored.amount();
        }
        for (Map.Entry<Depot.ItemKey, long[]> entry : now.entrySet()) {
            long[] was = sent.get(entry.getKey());
            long[] is = entry.getValue();
            // Only entries whose loaded or unloaded count changed are queued; the fresh array
            // replaces the old one in sent.
            if (was == null || was[0] != is[0] || was[1] != is[1]) {
                pending.add(new DepotNet.Entry(entry.getKey().stack(), is[0], is[1]));
                sent.put(entry.getKey(), is);
            }
        }
        // Items no longer in the reach are sent with zero counts.
        for (var it = sent.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Depot.ItemKey, long[]> entry = it.next();
            if (!now.containsKey(entry.getKey())) {
                pending.add(new DepotNet.Entry(entry.getKey().stack(), 0, 0));
                it.remove();
            }
        }
        // Fluids are sent all-or-nothing.
        boolean fluidChange = fluids.size() != sentFluids.size();
        for (Map.Entry<Fluid, long[]> entry : fluids.entrySet()) {
            long[] was = sentFluids.get(entry.getKey());
            if (was == null || was[0] != entry.getValue()[0] || was[1] != entry.getValue()[1]) fluidChange = true;
        }
        if (fluidChange) {
            // sentFluids keeps the full totals while fluidView holds the capped list that is sent.
            sentFluids.clear();
            sentFluids.putAll(fluids);
            List<DepotNet.FluidEntry> view = new ArrayList<>();
            fluids.forEach((fluid, amounts) -> view.add(new DepotNet.FluidEntry(fluid, amounts[0], amounts[1])));
            // The capped list waits in fluidView until the next view tick sends it.
            fluidView = DepotNet.capFluids(view);
            fluidsPending = true;
        }
    }

    /** 1: powered; 2: some link unloaded; 4: some unloaded link in another dimension. */
    private int flags(MinecraftServer server, ServerLevel level) {
        int flags = powered ? 1 : 0;
        for (DepotNetwork.Link link : reach)
            if (!Depot.isLoaded(server, link)) {
                flags |= 2;
                // Bit 4 is set only for unloaded links whose world differs from the anchor's
                // level.
                if (!link.id.world().equals(level.dimension())) flags |= 4;
            }
        return flags;
    }

    /**
     * The guards every action shares: an anchor, this menu open, a living non-spectator who may
     * still use it, and power.
     */
    public boolean mayAct(ServerPlayer actor) {
        // The power message comes only after the other guards pass, so spectators, the dead and
        // other menus get no message.
        if (anchor == null
                || actor.containerMenu != menu
                || actor.isSpectator()
                || actor.isDeadOrDying()
                || !stillValid(actor)) return false;
        if (!powered) {
            actor.sendOverlayMessage(Component.translatable("message.belvatix.depot_no_power"));
            return false;
        }
        return true;
    }

    /**
     * Takes an item out of the network: mode 1 takes half, mode 2 one, mode 3 a stack into the
     * inventory, anything else a stack onto the cursor.
     */
    public void take(ServerPlayer actor, ItemStack item, int mode) {
        if (item.isEmpty() || !mayAct(actor)) return;
        MinecraftServer server = actor.level().getServer();
        // A single copy serves as the key for counts, room and the take.
        ItemStack key = item.copyWithCount(1);
        int max = key.getMaxStackSize();
        ItemStack carried = menu.getCarried();
        // Into the inventory, room is what its slots can take; onto the cursor, what the carried
        // stack can still hold, and nothing when it holds another item.
        int room;
        // An inventory take ignores what the cursor holds.
        if (mode == 3) room = room(actor.getInventory(), key);
        else if (carried.isEmpty() || ItemStack.isSameItemSameComponents(carried, key)) room = max - carried.getCount();
        else return;
        int want = switch (mode) {
            case 3 -> max;
            case 2 -> 1;
            // Half of the loaded count, at least one.
            case 1 -> Math.max(1, (int) Math.min(max, liveCount(key)) / 2);
            default -> max;
        };
        // The amount taken never exceeds the room, so growing the carried stack below stays within
        // its max stack size.
        want = Math.min(want, room);
        if (want <= 0) return;
        int got = takeCommitted(server, ItemResource.of(key), want);
        if (got <= 0) {
            // The hint reads the flags last sent to the screen, which may be up to a tick old.
            actor.sendOverlayMessage(Component.translatable(awayHint()
                    ? "message.belvatix.depot_place_chunk_loader"
                    : "message.belvatix.depot_none_loaded"));
            return;
        }
        ItemStack out = key.copyWithCount(got);
        if (mode == 3) {
            // Inventory.add shrinks out by what it placed, so what remains is what did not fit.
            actor.getInventory().add(out);
            // Whatever did not fit is dropped at the player.
            if (!out.isEmpty()) Block.popResource(actor.level(), actor.blockPosition(), out);
        } else {
            if (carried.isEmpty()) menu.setCarried(out);
            else carried.grow(got);
        }
        // Runs after every take that got something, so the counts the viewer sees are rebuilt on
        // the next tick.
        shownNextTick();
    }

    /** Runs a take in its own committed transaction, then refreshes every link it touched. */
    public int takeCommitted(MinecraftServer server, ItemResource item, int amount) {
        // A set, so a link touched more than once is refreshed once, in the order first touched.
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        int got;
        try (Transaction transaction = Transaction.openRoot()) {
            got = take(server, item, amount, transaction, touched);
            // The commit comes before the refresh, so refresh sees the committed contents.
            transaction.commit();
        }
        refresh(server, touched);
        return got;
    }

    /** Takes from the loaded reach within the caller's transaction, collecting the links touched. */
    public int take(MinecraftServer server, ItemResource item, int amount, TransactionContext transaction, Collection<DepotNetwork.Link> touched) {
        // Only loaded links are taken from; unloaded ones are never touched.
        return Depot.take(server, loadedReach(server), item, amount, transaction, touched);
    }

    /** Refreshes each of the given links. */
    public static void refresh(MinecraftServer server, Collection<DepotNetwork.Link> touched) {
        for (DepotNetwork.Link link : touched) Depot.refresh(server, link);
    }

    /** Stores the carried stack into the network, or just one of it. */
    public void storeCarried(ServerPlayer actor, boolean one) {
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty() || !mayAct(actor)) return;
        int stored = store(actor.level().getServer(),
                carried,
                one ? 1 : carried.getCount());
        if (stored > 0) carried.shrink(stored);
        else actor.sendOverlayMessage(Component.translatable("message.belvatix.depot_full"));
        // Runs even when nothing was stored, so the view still rebuilds.
        shownNextTick();
    }

    /** Stores into the loaded reach in its own committed transaction, then refreshes the links touched. */
    public int store(MinecraftServer server, ItemStack stack, int amount) {
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        int stored;
        try (Transaction transaction = Transaction.openRoot()) {
            stored = Depot.store(server, loadedReach(server), ItemResource.of(stack), amount, transaction, touched);
            transaction.commit();
        }
        refresh(server, touched);
        return stored;
    }

    /** Shift-click from an inventory slot: stores what the network takes, the rest stays in the slot. */
    public ItemStack quickStore(Player who, Slot slot) {
        // Every path returns EMPTY; a store shrinks the slot's stack in place instead.
        if (!(who instanceof ServerPlayer actor) || !mayAct(actor)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || !slot.mayPickup(actor)) return ItemStack.EMPTY;
        int stored = store(actor.level().getServer(), stack, stack.getCount());
        if (stored > 0) {
            stack.shrink(stored);
            // The stack was shrunk in place, so the slot is marked changed by hand.
            slot.setChanged();
        } else actor.sendOverlayMessage(Component.translatable("message.belvatix.depot_full"));
        return ItemStack.EMPTY;
    }

    /**
     * Forgets the unloaded links in reach that have not been seen for 72000 ticks, and tells the
     * player how many were forgotten.
     */
    public int forgetUnreachable(ServerPlayer actor) {
        if (anchor == null || actor.containerMenu != menu || !stillValid(actor)) return 0;
        MinecraftServer server = actor.level().getServer();
        // Links are aged against the overworld's game time; 72000 ticks is one hour at 20 ticks a
        // second.
        long now = server.overworld().getGameTime();
        int forgotten = 0;
        // Uses a fresh reach rather than the cached one, so links gone since the last rebuild are
        // not counted.
        for (DepotNetwork.Link link : reachNow(server)) {
            if (!Depot.isLoaded(server, link) && now - link.lastSeen() >= 72000L) {
                DepotNetwork.get(server).leave(link.id);
                forgotten++;
            }
        }
        // The message is sent even when nothing was forgotten.
        actor.sendOverlayMessage(Component.translatable("message.belvatix.depot_forgot", forgotten));
        return forgotten;
    }

    /** Sets the anchor's channel. */
    public void setChannel(ServerPlayer actor, int channel) {
        // Needs no power, unlike the actions behind mayAct; the view resets on the next tick
        // because the anchor's channel changes.
        if (anchor == null || actor.containerMenu != menu || !stillValid(actor)) return;
        anchor.setChannel(channel);
    }

    /**
     * The reach, reduced to the links that are loaded and, when the cached reach is used, still
     * current and within both the anchor's tier and their own.
     */
    public List<DepotNetwork.Link> loadedReach(MinecraftServer server) {
        DepotNetwork network = DepotNetwork.get(server);
        // The cached reach is used only when it was built for the anchor's current channel;
        // otherwise the reach is worked out afresh and no tier check is applied here.
        boolean cached = anchor != null && anchor.key().equals(reachKey);
        DepotTier cap = cached ? anchor.reachCap() : null;
        // A cap without a level to measure from reaches nothing.
        ServerLevel at = cap == null ? null : anchor.anchorLevel();
        if (cap != null && at == null) return List.of();
        ResourceKey<Level> world = at == null ? null : at.dimension();
        // With no cap the position is never used.
        BlockPos from = cap == null ? BlockPos.ZERO : anchor.anchorPos();
        List<DepotNetwork.Link> loaded = new ArrayList<>();
        for (DepotNetwork.Link link : cached ? reach : reachNow(server)) {
            // Identity check: a link replaced or dropped in the network since the reach was built
            // is skipped.
            if (cached && network.link(link.id) != link) continue;
            if (cap != null && world != null
                    && (!Depot.reaches(cap, link, world, from) || !Depot.reaches(link.tier, link, world, from))) {
                continue;
            }
            if (Depot.isLoaded(server, link)) loaded.add(link);
        }
        return loaded;
    }

    /** Loaded copies of an item as last sent to this viewer; 0 if it is not stocked. */
    public long liveCount(ItemStack key) {
        // Only the loaded column; unloaded copies cannot be taken.
        long[] count = sent.get(new Depot.ItemKey(key));
        return count == null ? 0 : count[0];
    }

    /** Everything this viewer was sent, read-only. */
    public java.util.Map<Depot.ItemKey, long[]> sent() {
        // A live view: later rebuilds show through it.
        return Collections.unmodifiableMap(sent);
    }

    /** Whether the last flags sent reported an unloaded link in another dimension. */
    private boolean awayHint() {
        // The check for 0 or more is needed because the starting -1 has every bit set, including
        // 4.
        return sentFlags >= 0 && (sentFlags & 4) != 0;
    }

    /** How many of {@code key} the 36 main inventory slots can still take, merging included. */
    public static int room(Inventory inventory, ItemStack key) {
        int room = 0;
        // Slots 0 to 35, hotbar included; armor and offhand slots are not counted.
        for (int i = 0; i < 36; i++) {
            ItemStack in = inventory.getItem(i);
            if (in.isEmpty()) room += key.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(in, key)) room += Math.max(0, in.getMaxStackSize() - in.getCount());
        }
        return room;
    }
}
