package com.belvatix.client.guide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.belvatix.client.WorldKeys;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Waypoints: named points. Set one at a spot and there it stays until you remove it. Yours, per world, kept under
 * `belvatix/waypoints/` in the game directory. One of them can be tracked: a needle on the HUD points to it.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class Waypoints {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** The palette a new waypoint is handed, in turn. */
    static final int[] COLOURS = {
        0xFFE04848, // red
        0xFF48A8E8, // blue
        0xFF58C858, // green
        0xFFE8C848, // yellow
        0xFFB868E8, // purple
        0xFFE88838, // orange
        0xFFE8E8E8, // white
    };

    /**
     * Only the name can change; the rest is fixed at creation. There is no equals override, so
     * remove() and the tracked check match by reference.
     */
    public static final class Waypoint {
        String name;
        final String dimension;
        final int x;
        final int y;
        final int z;
        final int colour;

        Waypoint(String name, String dimension, int x, int y, int z, int colour) {
            this.name = name;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.colour = colour;
        }

        public String name() {
            return name;
        }

        public String dimension() {
            return dimension;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int z() {
            return z;
        }

        /** Flat ARGB. */
        public int colour() {
            return colour;
        }
    }

    // All three belong to the world named by `loadedFor`; when the key changes (a new world, a new server), the list
    // is reloaded from that world's file and the tracked waypoint is cleared, so nothing leaks across.
    private static List<Waypoint> all = new ArrayList<>();
    private static @Nullable String loadedFor;
    private static @Nullable Waypoint tracked;

    private Waypoints() {}

    /** The current world's file key (see {@link WorldKeys}). */
    private static String worldKey() {
        return WorldKeys.fileKey(Minecraft.getInstance());
    }

    /** Where waypoints were keyed before: by the world's level name (or the server's IP). {@link #ensureLoaded} reads a leftover file once. */
    private static String oldWorldKey() {
        Minecraft mc = Minecraft.getInstance();
        String key;
        if (mc.getSingleplayerServer() != null) {
            key = "world_" + mc.getSingleplayerServer().getWorldData().getLevelName();
        } else if (mc.getCurrentServer() != null) {
            key = "server_" + mc.getCurrentServer().ip;
        } else {
            key = "unknown";
        }
        // Anything but letters, digits, '_', '.' and '-' becomes '_' so the key is a safe file
        // name: "My World!" gives "world_My_World_".
        return key.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private static File file(String key) {
        return new File(Minecraft.getInstance().gameDirectory, "belvatix/waypoints/" + key + ".json");
    }

    private static void ensureLoaded() {
        String key = worldKey();
        // Every getter comes here, tracked() once per frame, so the common case must return at
        // once.
        if (key.equals(loadedFor)) return;
        loadedFor = key;
        // Cleared before reading, so a missing or failed file leaves an empty list rather than the
        // previous world's.
        tracked = null;
        all = new ArrayList<>();
        File f = file(key);
        boolean moved = false;
        if (!f.exists()) {
            // Waypoints saved under the old key are taken along and saved under the new one.
            File old = file(oldWorldKey());
            // No file under either key: the world simply starts with no waypoints.
            if (!old.exists()) return;
            f = old;
            moved = true;
        }
        try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                try { // per waypoint: one hand-edited entry mustn't cost you the markers you kept.
                    JsonObject o = e.getAsJsonObject();
                    all.add(new Waypoint(o.get("name").getAsString(), o.get("dimension").getAsString(),
                        o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt(), o.get("colour").getAsInt()));
                } catch (RuntimeException bad) {
                    // Logs the raw element, so the skipped entry can be recovered by hand.
                    LOGGER.warn("Skipped a waypoint in {}: {}", f, e);
                }
            }
        } catch (Exception e) {
            // An unreadable file is backed up beside itself before a later save can overwrite it.
            LOGGER.warn("Couldn't read waypoints from {}", f, e);
            try {
                // A copy, not a move: the broken file stays in place. REPLACE_EXISTING keeps only
                // the latest broken copy as the backup.
                Files.copy(f.toPath(), f.toPath().resolveSibling(f.getName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {
                // leaving it broken in place beats losing it outright.
            }
            // loadedFor is already set, so the next save writes the in-memory list over this file.
            // That is why the backup comes first.
            return;
        }
        if (moved) {
            // The list is saved under the new key; the old file stays, but is no longer read once
            // the new one exists.
            save();
        }
    }

    @SubscribeEvent
    static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Clears on both login and logout, so even rejoining the same world reloads from disk.
        forget();
    }

    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        forget();
    }

    private static void forget() {
        loadedFor = null;
        tracked = null;
        all = new ArrayList<>();
    }

    /** Writes this world's waypoints to disk. Swallows I/O errors; a lost write loses no data already on disk. */
    private static void save() {
        if (loadedFor == null) return; // nothing was ever loaded, so nothing to save and no world to save under.
        File f = file(loadedFor);
        // The mkdirs result is ignored; if it fails, the write below throws and is logged.
        f.getParentFile().mkdirs();
        JsonArray array = new JsonArray();
        for (Waypoint w : all) {
            JsonObject o = new JsonObject();
            o.addProperty("name", w.name);
            o.addProperty("dimension", w.dimension);
            o.addProperty("x", w.x);
            o.addProperty("y", w.y);
            o.addProperty("z", w.z);
            o.addProperty("colour", w.colour);
            array.add(o);
        }
        // Write then rename: a crash mid-write leaves the old file whole, or the new one whole; never half.
        Path temp = f.toPath().resolveSibling(f.getName() + ".tmp");
        try {
            try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(array, out);
            }
            // Not every filesystem can atomically replace: a plain replacing move is then the best that can be had.
            try {
                Files.move(temp, f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LOGGER.warn("Couldn't save waypoints to {}", f, e);
        }
    }

    /** The waypoints kept in this dimension. */
    public static List<Waypoint> in(String dimension) {
        ensureLoaded();
        // A filtered, unmodifiable snapshot; later adds or removals are not reflected in it.
        return all.stream().filter(w -> w.dimension.equals(dimension)).toList();
    }

    /** Adds a waypoint at the given position, with a free default name and the next palette colour. */
    public static Waypoint add(String dimension, int x, int y, int z) {
        ensureLoaded();
        // The count starts at size + 1 and goes up until the name is free. With names 1 and 3 left
        // after removing 2, it tries 3, then takes 4.
        int n = all.size() + 1;
        String name;
        do {
            name = Component.translatable("gui.belvatix.waypoint.default", n++).getString();
        } while (named(name));
        // The colour follows the count at add time. The 8th waypoint wraps to red, and after a
        // removal a colour can repeat.
        Waypoint w = new Waypoint(name, dimension, x, y, z, COLOURS[all.size() % COLOURS.length]);
        all.add(w);
        save();
        return w;
    }

    private static boolean named(String name) {
        // Exact, case-sensitive match.
        for (Waypoint w : all) if (w.name.equals(name)) return true;
        return false;
    }

    public static void rename(Waypoint w, String name) {
        // Blank names are ignored; others are stored stripped. A rename may duplicate another
        // waypoint's name.
        if (name.isBlank()) return;
        w.name = name.strip();
        save();
    }

    public static void remove(Waypoint w) {
        all.remove(w);
        // A removed waypoint must not stay tracked, or the needle would point at a marker that no
        // longer exists.
        if (tracked == w) tracked = null;
        save();
    }

    public static @Nullable Waypoint tracked() {
        ensureLoaded();
        return tracked;
    }

    /**
     * Not saved, and not checked against the list: tracking lasts only until the next reload or
     * forget().
     */
    public static void track(@Nullable Waypoint w) {
        tracked = w;
    }
}
