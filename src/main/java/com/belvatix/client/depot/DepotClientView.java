package com.belvatix.client.depot;

import com.belvatix.depot.Depot;
import com.belvatix.depot.DepotNet;
import com.belvatix.depot.DepotViewer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the depot view the server sends. Purely a cache: nothing
 * here changes what is stored.
 *
 * <p>Each delta carries changed item rows; a row whose live and away counts are
 * both zero or less is dropped from the cache.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class DepotClientView {

    /** One item row and the arrival stamp of its latest update. */
    public record Shown(DepotNet.Entry entry, long changed) {}

    /**
     * Re-putting an existing key keeps its original position, so an update changes only the row
     * and its stamp, not the order that items() returns.
     */
    private static final Map<Depot.ItemKey, Shown> ITEMS = new LinkedHashMap<>();
    private static List<DepotNet.FluidEntry> fluids = List.of();
    private static int channel;
    private static int flags;
    private static long version;        // bumped on every delta, so views know to refresh
    private static long clock;          // stamps arrivals

    private DepotClientView() {}

    /** Applies one delta from the server. */
    public static void accept(DepotNet.View view) {
        // A reset delta empties the cache before its rows are applied; any other delta merges into
        // what is already cached.
        if (view.reset()) {
            ITEMS.clear();
            fluids = List.of();
        }
        for (DepotNet.Entry entry : view.items()) {
            Depot.ItemKey key = new Depot.ItemKey(entry.item());
            // A row stays while either count is positive, so live 0 and away 3 is kept.
            if (entry.live() <= 0 && entry.away() <= 0) {
                ITEMS.remove(key);
            } else {
                // Every stored row gets a stamp higher than all earlier ones, even rows in the
                // same delta.
                ITEMS.put(key, new Shown(entry, ++clock));
            }
        }
        // With 0x100 set the fluid list is left as it was.
        if ((view.flags() & 0x100) == 0) fluids = List.copyOf(view.fluids());
        channel = view.channel();
        // Only the low eight bits are kept, so 0x100 is never stored and has(0x100) is always
        // false.
        flags = view.flags() & 0xff;
        version++;
    }

    /** Every cached item row, in insertion order. */
    public static List<Shown> items() {
        // Returns a copy, so callers can neither change the cache nor see it change under them.
        return new ArrayList<>(ITEMS.values());
    }

    /**
     * The cached live and away counts of one item, or null when the item is not
     * cached or no depot viewer is open.
     */
    public static long @Nullable [] count(ItemStack stack) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (ITEMS.isEmpty() || stack.isEmpty() || player == null
                || !(player.containerMenu instanceof DepotViewer)) return null;
        // The lookup uses a one-item copy, so the passed stack's count never enters the key and
        // the stack itself is left untouched.
        Shown shown = ITEMS.get(new Depot.ItemKey(stack.copyWithCount(1)));
        return shown == null ? null : new long[] {shown.entry().live(), shown.entry().away()};
    }

    public static List<DepotNet.FluidEntry> fluids() {
        return fluids;
    }

    public static int channel() {
        return channel;
    }

    public static boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /** Bumped on every change, so a view knows it needs repainting. */
    public static long version() {
        return version;
    }

    /** Empties the local cache; the channel is kept. */
    public static void clear() {
        ITEMS.clear();
        fluids = List.of();
        flags = 0;
        // The version is bumped so that open views repaint with the emptied cache.
        version++;
    }

    /** Forgets the cache and the channel when leaving a server. */
    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        // The channel is reset only here, after clear(), which leaves it untouched.
        channel = 0;
    }
}
