package com.belvatix.world;

import com.belvatix.TechyConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Removes dropped items when too many pile up. When the count reaches the
 * configured threshold, a ten-second countdown is broadcast, then the items
 * are cleared; if the count has dropped below the threshold by then, the
 * cleanup is cancelled.
 *
 * <p>The clear is selective: fresh drops are never touched, and drops heading
 * for a target or owned by a player get a longer grace period. The threshold
 * comes from the mod's config, and the whole system can be switched off.
 */
public final class ItemCleanup {
    static final int CHECK_EVERY = 100;     // ticks between size checks.
    static final int COUNTDOWN   = 200;     // ticks of warning (10 s) before the clear.

    /** How long a drop survives untouched: 15 s. */
    public static final int GRACE = 300;

    /** How long a drop with a target or a player owner is kept: 60 s. */
    public static final int PLAYER_GRACE = 1200;
    private static int ticks;
    private ItemCleanup() {}

    private static int countdown = -1;   // ticks remaining before the clear; -1 = idle.

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ItemCleanup::onTick);
        NeoForge.EVENT_BUS.addListener(ItemCleanup::onStarting);
    }

    private static void onStarting(ServerStartingEvent event) { reset(); }

    /** Lets a world reload resume cleanly instead of inheriting the last counter. */
    static void reset() {
        ticks = 0;
        countdown = -1;
    }

    private static void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Game test servers never count, announce or clear items.
        if (server instanceof GameTestServer) return;

        // While a countdown runs the periodic check is paused and ticks does not advance.
        if (countdown >= 0) {
            // Disabled mid-countdown: abandon quietly rather than run a sweep the owner no
            // longer wants (the enable check below only runs while idle).
            if (!TechyConfig.itemCleanup()) { countdown = -1; return; }
            // A countdown starts at 200, so 200 announces 10 s and 100, 80, 60, 40, 20 announce 5
            // to 1 s; 0 gives seconds = 0 and no message.
            if (countdown % 20 == 0) {                  // announce at 10 s, then every second from 5 s.
                int seconds = countdown / 20;
                if (seconds == 10 || seconds <= 5 && seconds >= 1)
                    announce(server, Component.translatableWithFallback(
                            seconds == 1 ? "message.belvatix.item_cleanup_in_one"
                                         : "message.belvatix.item_cleanup_in",
                            seconds == 1 ? "Item cleanup in 1 second"
                                         : "Item cleanup in %s seconds", seconds)
                            .withStyle(ChatFormatting.YELLOW));
            }
            if (countdown == 0) {
                // The pile is recounted and the threshold reread here, so a drop in items or a
                // config change during the countdown decides the outcome.
                int n = finish(count(server), TechyConfig.itemCleanupThreshold(), () -> clean(server));
                announce(server, (n < 0
                        ? Component.translatableWithFallback("message.belvatix.item_cleanup_cancelled",
                                "Item cleanup cancelled: few enough dropped items now")
                        : Component.translatableWithFallback("message.belvatix.item_cleanup_done",
                                "Item cleanup: removed %s dropped items", n))
                        .withStyle(ChatFormatting.YELLOW));
            }
            // After the tick at 0 this reaches -1, the idle state, and periodic checks resume.
            countdown--;
            return;
        }

        // While idle, the item count is taken once every 100 ticks (5 s).
        if (++ticks < CHECK_EVERY) return;
        ticks = 0;
        if (TechyConfig.itemCleanup() && count(server) >= TechyConfig.itemCleanupThreshold())
            countdown = COUNTDOWN;
    }

    /** At the end of the countdown: sweep if the pile still calls for it, else stand down. Returns the removed count, -1 if cancelled. */
    public static int finish(int items, int threshold, IntSupplier sweep) {
        // A count equal to the threshold still sweeps, matching the >= that started the countdown.
        return items < threshold ? -1 : sweep.getAsInt();
    }

    private static void announce(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /** Live dropped-item entities across every loaded level. */
    public static int count(MinecraftServer server) {
        int n = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Spared drops are counted too, so fresh or owned drops alone can start a countdown
            // that then removes few items.
            for (Entity e : level.getAllEntities()) if (e instanceof ItemEntity) n++;
        }
        return n;
    }

    /** Whether a drop is spared: always while fresh, and until PLAYER_GRACE if it has a pickup target or a player owner. */
    public static boolean keep(ItemEntity item) {
        int age = item.getAge();
        // Age is in ticks: below 300 a drop is always kept.
        if (age < GRACE) return true;                       // spare the freshly dropped.
        // From 1200 ticks on, a drop goes even with a target or a player owner.
        if (age >= PLAYER_GRACE) return false;
        return item.getTarget() != null || item.getOwner() instanceof Player;
    }

    /** Discards uncollected dropped items across every loaded level; returns how many went. */
    public static int clean(MinecraftServer server) {
        // All items are gathered before any discard, so nothing is removed during a level's entity
        // iteration.
        List<ItemEntity> items = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getAllEntities())
                if (e instanceof ItemEntity item) items.add(item);
        return sweep(items);
    }

    /** The sweep itself: discards every live item that is not kept; returns how many went. */
    public static int sweep(List<ItemEntity> items) {
        int removed = 0;
        for (ItemEntity item : items) {
            // The list may hold entities removed since it was built; those are neither discarded
            // nor counted.
            if (item.isAlive() && !keep(item)) {        // never touches already-removed ones.
                item.discard();
                removed++;
            }
        }
        return removed;
    }
}
