package com.belvatix.client.index;

import com.mojang.blaze3d.platform.InputConstants;
import com.belvatix.BelvaTix;
import com.belvatix.index.IndexHistory;
import com.belvatix.index.RecentList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jspecify.annotations.Nullable;

/**
 * Index-only screen history - back/forward through the recipe screens you open - plus the per-world list
 * of recently viewed entries.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class IndexNavigation {
    /** The forward key, heard on GUI screens only. */
    public static final KeyMapping FORWARD = new KeyMapping(
            "key.belvatix.index_forward", KeyConflictContext.GUI, KeyModifier.SHIFT,
            InputConstants.Type.KEYBOARD, 42, IndexOverlay.CATEGORY);

    /** The back/forward walk over the index's screens. */
    static final IndexHistory<Screen> HISTORY = new IndexHistory<>(50);

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(FORWARD);
    }

    /**
     * Opens the recipe screen {@code make} builds over the current screen and records it in the history.
     */
    static void open(Function<@Nullable Screen, IndexRecipeScreen> make) {
        Minecraft mc = Minecraft.getInstance();
        Screen from = mc.gui.screen();
        Screen parent = from;
        // Caps the parent chain at 50 by restarting from its root; the history still records the
        // screen actually left.
        if (IndexRecipeScreen.depth(parent) >= 50) {
            /* Too deep a parent chain - hang the new screen off the chain's root instead. */
            parent = IndexRecipeScreen.rootOf(parent);
        }
        IndexRecipeScreen to = make.apply(parent);
        HISTORY.open(from, to);
        mc.gui.setScreen(to);
    }

    /**
     * Goes back one screen, if {@code at} is the history's current screen.
     */
    static boolean back(Screen at) {
        // Identity check: a screen the history is not on cannot step it back or forward.
        if (HISTORY.current() != at) {
            return false;
        }
        Screen previous = HISTORY.back();
        if (previous == null) {
            return false;
        }
        Minecraft.getInstance().gui.setScreen(previous);
        return true;
    }

    /**
     * Goes forward one screen, if {@code at} is the history's current screen and there is one ahead.
     */
    static boolean forward(Screen at) {
        if (HISTORY.current() != at || !HISTORY.canForward()) {
            return false;
        }
        Screen next = HISTORY.forward();
        if (next == null) {
            return false;
        }
        Minecraft.getInstance().gui.setScreen(next);
        return true;
    }

    static boolean canForward(Screen at) {
        return HISTORY.current() == at && HISTORY.canForward();
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        // Once no screen is shown the walk is dropped, so back cannot reopen screens after the GUI
        // closes.
        if (!HISTORY.isEmpty() && Minecraft.getInstance().gui.screen() == null) {
            HISTORY.clear();
        }
    }

    /**
     * Leaving the world clears the history and drops the loaded recents.
     */
    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        HISTORY.clear();
        // Dropping the file name too stops saves until the next world loads its list.
        recents = null;
        recentsFile = null;
        // Bumped so anything keyed on the version rebuilds without the old world's list.
        recentsVersion++;
    }

    /**
     * The recent entries, one save file per world, loaded on first use.
     */
    private static @Nullable RecentList recents;
    private static @Nullable String recentsFile;
    /** Bumps when the list changes. */
    private static int recentsVersion;
    /**
     * Starts at -1 so the first call applies the configured cap.
     */
    private static int recentsCap = -1;

    /** Records a view, unless the key is already the newest entry. */
    static void viewed(String key) {
        RecentList list = recents();
        // No world, or the key is already newest; either way nothing changes or saves.
        if (list == null || !list.keys().isEmpty() && list.keys().getFirst().equals(key)) {
            return;
        }
        list.add(key);
        recentsVersion++;
        save(list);
    }

    /** Newest first - empty when no world is loaded. */
    static List<String> recentKeys() {
        RecentList list = recents();
        return list == null ? List.of() : list.keys();
    }

    /** The list's change counter. */
    static int recentsVersion() {
        return recentsVersion;
    }

    /** Empties the world's list and saves it. */
    static void clearRecents() {
        RecentList list = recents();
        if (list == null) {
            return;
        }
        list.clear();
        recentsVersion++;
        save(list);
    }

    private static @Nullable RecentList recents() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        if (recents == null) {
            /* A file under the world's old key is read when there is none under the current one yet. */
            recentsFile = fileName(mc);
            List<String> lines = List.of();
            Path file = folder().resolve(recentsFile);
            String oldKey = IndexWorlds.oldRecentsKey(mc);
            if (!Files.exists(file) && oldKey != null && Files.exists(folder().resolve(oldKey))) {
                // Only the read falls back: saves go under the current key, so the list moves over
                // on its first save.
                file = folder().resolve(oldKey);
            }
            try {
                if (Files.exists(file)) {
                    lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                //unreadable file - the list starts empty
                BelvaTix.LOGGER.warn("[Techy Index] could not read {}", file, e);
            }
            recents = RecentList.load(lines, IndexClientSettings.RECENTS_SIZE.get());
            recentsVersion++;
        }
        /* The config caps the running list too, so shrinking it shows in the search on the spot. */
        int cap = IndexClientSettings.RECENTS_SIZE.get();
        if (cap != recentsCap) {
            int before = recents.size();
            recents.setCap(cap);
            recentsCap = cap;
            if (recents.size() != before) {
                recentsVersion++;
                /* Persist the trimmed list. */
                save(recents);
            }
        }
        return recents;
    }

    private static void save(RecentList list) {
        if (recentsFile == null) {
            return;
        }
        Path file = folder().resolve(recentsFile);
        try {
            // The folder is made on the first save; a failed write is only logged and the list in
            // memory stays.
            Files.createDirectories(file.getParent());
            Files.write(file, list.save(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BelvaTix.LOGGER.warn("[Techy Index] could not save {}", file, e);
        }
    }

    private static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve("belvatix").resolve("index_recents");
    }

    private static String fileName(Minecraft mc) {
        return IndexWorlds.key(mc);
    }

    private IndexNavigation() {
    }
}
