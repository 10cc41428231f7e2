/*
 * Reports how many of a cover's filtered item are held in depot storage on the cover's channel,
 * for readout covers set to DEPOT_STOCK. count caches a result per cover in a Keeper and rescans
 * at most once per LOOK_TICKS game ticks. It recounts only when the network's change counter, the
 * team roster signature, the channel or the filter has moved. Counted links are shared per channel
 * through network.stock as a Shared snapshot, and item totals are built lazily in Sums. signal
 * turns the count into a 15 or 0 output, while onItem and SETTINGS edit the filter, channel and
 * threshold.
 */
package com.belvatix.depot;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverItem;
import com.belvatix.cover.CoverSettings;
import com.belvatix.cover.CoverType;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;
import com.belvatix.remote.ReadoutCover;
import com.belvatix.tool.ToolTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/** item stock keeper, depot tag counts plus cover ui and filter */
public final class DepotStock {
    /**
     * Snapshot of the counted links for one channel, valid only while both its changes stamp and
     * team signature equal the current values; byReach is keyed by the list of reachable links, so
     * covers whose reach lists are equal element by element share one Sums.
     */
    static final class Shared {
        final long changes;
        final int team;
        final List<DepotNetwork.Link> counted;
        final Map<List<DepotNetwork.Link>, Sums> byReach = new HashMap<>(2);

        Shared(long changes, int team, List<DepotNetwork.Link> counted) {
            this.changes = changes;
            this.team = team;
            this.counted = counted;
        }
    }

    /** item totals over one set of reachable links, built lazily on first query */
    private static final class Sums {
        final List<DepotNetwork.Link> reach;
        @Nullable Map<Item, long[]> byItem;
        @Nullable Map<Depot.ItemKey, long[]> byKind;

        Sums(List<DepotNetwork.Link> reach) {
            this.reach = reach;
        }

        /**
         * Sums every stored count in reach by item type on the first call and reuses the map
         * afterwards; for example, two links holding 5 and 7 of one item give 12, and an absent
         * item gives 0.
         */
        long of(Item item) {
            if (byItem == null) {
                byItem = new HashMap<>();
                for (DepotNetwork.Link link : reach)
                    for (DepotNetwork.Stored stored : link.items())
                        byItem.computeIfAbsent(stored.item().getItem(), item2 -> new long[1])[0] += stored.count();
            }
            long[] total = byItem.get(item);
            return total == null ? 0 : total[0];
        }

        /**
         * Same lazy total as the item overload, but keyed by a Depot.ItemKey of each stored stack,
         * which is what the exact filter queries.
         */
        long of(Depot.ItemKey kind) {
            if (byKind == null) {
                byKind = new HashMap<>();
                for (DepotNetwork.Link link : reach)
                    for (DepotNetwork.Stored stored : link.items())
                        byKind.computeIfAbsent(new Depot.ItemKey(stored.item()), kind2 -> new long[1])[0]
                                += stored.count();
            }
            long[] total = byKind.get(kind);
            return total == null ? 0 : total[0];
        }
    }

    /**
     * Weak keys let a keeper go away with its cover; forget removes one at once.
     */
    private static final Map<Cover, Keeper> KEEPERS = new WeakHashMap<>();

    private static final class Keeper {
        /**
         * MIN_VALUE marks a keeper that has never counted.
         */
        long seen = Long.MIN_VALUE;
        long count;
        /** last scan time, queries inside the look window reuse the cached count */
        long lookedAt = Long.MIN_VALUE;
        /** team roster signature when we last looked, a roster change forces a recount */
        int team;
        /** no links were in reach at the last count */
        boolean none;
        /** channel and filter we last looked at */
        @Nullable DepotChannel channel;
        @Nullable ItemResource item;
    }

    private DepotStock() {
    }

    public static final int NONE = -1;

    /** comparator output: 15 while the filtered count is below the threshold, 0 otherwise, NONE when not set up or nothing in reach */
    public static int signal(ServerLevel level, MachineBlockEntity machine, Cover cover) {
        if (cover.filter == null || cover.owner == null)
            return NONE;
        // count has to run first, since it creates the keeper and sets none.
        long count = count(level, machine, cover);
        Keeper keeper = KEEPERS.get(cover);
        if (keeper == null || keeper.none)
            return NONE;
        // A negative threshold acts as 0, so the output is 0; with exact 64, a count of 10 gives
        // 15 and a count of 64 gives 0.
        return count < Math.max(0, cover.exact) ? 15 : 0;
    }

    public static long count(ServerLevel level, MachineBlockEntity machine, Cover cover) {
        if (cover.filter == null || cover.owner == null)
            return Long.MAX_VALUE;
        Keeper keeper = KEEPERS.computeIfAbsent(cover, c -> new Keeper());
        long time = level.getGameTime();
        // With lookedAt 100, time 119 returns the cached count and time 120 rescans; lookedAt
        // moves even when the recount below is skipped.
        if (keeper.lookedAt != Long.MIN_VALUE && time - keeper.lookedAt < LOOK_TICKS)
            return keeper.count;
        keeper.lookedAt = time;

        // The channel comes from cover.amount clamped to 0..999, the same range the settings row
        // allows.
        DepotChannel channel = new DepotChannel(ownerKey(level, cover), Math.clamp(cover.amount, 0, 999));
        // An exact filter takes precedence; otherwise any stack of the filter item type matches.
        ItemResource item = cover.exactFilter != null ? cover.exactFilter : ItemResource.of(new ItemStack(cover.filter));

        MinecraftServer server = level.getServer();
        DepotWatch.look(server, channel);
        DepotNetwork network = DepotNetwork.get(server);
        long changes = network.changes(channel);
        int team = teamMembers(server.getScoreboard(), channel.owner());
        // Nothing that affects the result has changed, so the cached count stands.
        if (changes == keeper.seen && team == keeper.team && channel.equals(keeper.channel)
                && item.equals(keeper.item))
            return keeper.count;

        Shared shared = network.stock.get(channel);
        // The shared snapshot is rebuilt when missing or stamped with an older counter or roster.
        if (shared == null || shared.changes != changes || shared.team != team) {
            List<DepotNetwork.Link> counted = Depot.counted(server, channel);
            // The counter is read again after the scan, and that value stamps both the snapshot
            // and the keeper.
            changes = network.changes(channel);
            shared = new Shared(changes, team, counted);
            network.stock.put(channel, shared);
        }
        // Reach is filtered per cover, by link tier, dimension and this machine's position.
        List<DepotNetwork.Link> reach = new ArrayList<>();
        for (DepotNetwork.Link link : shared.counted)
            if (Depot.reaches(link.tier, link, level.dimension(), machine.getBlockPos()))
                reach.add(link);
        keeper.none = reach.isEmpty();
        keeper.seen = changes;
        keeper.team = team;
        keeper.channel = channel;
        keeper.item = item;
        // Covers with equal reach lists reuse one Sums and its lazily built maps.
        Sums sums = shared.byReach.computeIfAbsent(reach, Sums::new);

        long count = cover.exactFilter != null ? sums.of(new Depot.ItemKey(item.toStack(1))) : sums.of(cover.filter);
        keeper.count = count;
        return count;
    }

    /** roster signature for team keys, zero for player keys and missing teams */
    static int teamMembers(Scoreboard scoreboard, String owner) {
        // Only team keys carry a signature, so player-keyed channels never recount for roster
        // changes.
        if (!owner.startsWith("team:"))
            return 0;
        PlayerTeam team = scoreboard.getPlayerTeam(owner.substring("team:".length()));
        return team == null ? 0 : team.getPlayers().hashCode() + 31 * team.getPlayers().size() + 1;
    }

    /** stock keeper input, right clicking a depot stock readout with an item sets the filter; tools and covers fall through, editing rights are checked by mayEdit */
    public static boolean onItem(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        // Tools, cover items and the crowbar fall through to their own handlers.
        if (stack.isEmpty() || event.getFace() == null || stack.is(ToolTags.SCREWDRIVERS)
                || stack.is(ToolTags.WRENCHES) || stack.is(ToolTags.SOFT_MALLETS) || stack.getItem() instanceof CoverItem
                || stack.is(ModItems.CROWBAR.get()))
            return false;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof MachineBlockEntity machine))
            return false;
        Cover cover = machine.cover(event.getFace());
        if (cover == null || cover.type.kind != CoverType.READOUT
                || ReadoutCover.reading(cover) != ReadoutCover.Reading.DEPOT_STOCK)
            return false;

        Player player = event.getEntity();
        if (!MachineSettings.mayEdit(player, event.getLevel(), event.getPos()))
            return false;
        // The event is cancelled on both sides so the normal block use does not run, and only the
        // server applies the filter.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide())
            return true;
        Component said = cover.setFilterFrom(stack);
        // reading depends on filter
        machine.coversChanged();
        player.sendOverlayMessage(said);
        return true;
    }

    /** channel and amount threshold of stock keeper gui cover row */
    public static final CoverSettings.Extra SETTINGS = new CoverSettings.Extra() {
        /** translation keys */
        static final String CHANNEL = "gui.belvatix.stock_keeper.channel";
        static final String COUNT = "gui.belvatix.stock_keeper.count";

        // Readouts set to other readings show no extra rows.
        @Override
        public List<CoverSettings.Row> rows(Cover cover) {
            if (ReadoutCover.reading(cover) != ReadoutCover.Reading.DEPOT_STOCK)
                return List.of();
            return List.of(CoverSettings.customNumber(CHANNEL, 0, 999),
                    CoverSettings.customNumber(COUNT, 0, MAX_COUNT));
        }

        @Override
        public int get(Cover cover, CoverSettings.Row row) {
            // Rows are told apart by label, and any row other than the channel reads the
            // threshold.
            return row.label().equals(CHANNEL) ? Math.clamp(cover.amount, 0, 999) : Math.max(0, cover.exact);
        }

        @Override
        public void set(Cover cover, CoverSettings.Row row, int value) {
            // Values are clamped to the same ranges the rows declare, and unknown labels are
            // ignored.
            if (row.label().equals(CHANNEL))
                cover.amount = Math.clamp(value, 0, 999);
            else if (row.label().equals(COUNT))
                cover.exact = Math.clamp(value, 0, MAX_COUNT);
        }
    };

    /** drops the cached count of a cover */
    public static void forget(Cover cover) {
        KEEPERS.remove(cover);
    }

    /**
     * The key is "team:" plus the team name when the named owner is on a team, else the owner's id
     * string, which is the form teamMembers expects.
     */
    static String ownerKey(ServerLevel level, Cover cover) {
        PlayerTeam team = cover.ownerName.isEmpty() ? null
                : level.getScoreboard().getPlayersTeam(cover.ownerName);
        return team != null ? "team:" + team.getName() : cover.owner.toString();
    }

    /**
     * Count window in game ticks; 20 ticks is one second at the normal tick rate.
     */
    public static final int LOOK_TICKS = 20;
    public static final int MAX_COUNT = 1_000_000_000;
}
