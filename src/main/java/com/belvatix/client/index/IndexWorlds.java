package com.belvatix.client.index;

import com.belvatix.BelvaTix;
import com.belvatix.client.WorldKeys;
import com.belvatix.index.RecentList;
import com.belvatix.index.WorldIndexData;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the per-world index settings in a file per world and swaps them in on
 * join and out on leave.
 */
final class IndexWorlds {
    /** The settings stored per world; all others are shared. */
    private static final List<Setting<?>> PER_WORLD = List.of(
            IndexClientSettings.PINNED, IndexClientSettings.BOOKMARKS,
            IndexClientSettings.RECIPE_BOOKMARKS,
            IndexClientSettings.BOOKMARK_GROUPS,
            IndexClientSettings.SEARCH_HISTORY,
            IndexClientSettings.HIDDEN_ITEMS,
            IndexClientSettings.CHEAT_MODE,
            IndexClientSettings.HIDDEN,
            IndexClientSettings.BOOKMARKS_SHOWN,
            IndexClientSettings.LIST_FILTER);

    private IndexWorlds() {
    }

    /** The current session's world key. */
    static String key(Minecraft mc) {
        return WorldKeys.of(mc).indexKey();
    }

    /**
     * The recents file name derived from the world folder; null outside
     * singleplayer.
     */
    static @Nullable String oldRecentsKey(Minecraft mc) {
        var server = mc.getSingleplayerServer();
        if (server == null) return null;
        // A root path has no file name, hence the "world" fallback. A folder /saves/My World gives
        // "My World".
        Path folder = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName();
        return RecentList.fileName("world", folder == null ? "world" : folder.toString());
    }

    /** Stores the previous world's settings and loads those of the joined world. */
    static void joined(Minecraft mc) {
        // All setting changes made while joining run inside one FILE batch.
        IndexClientSettings.FILE.batch(() -> join(mc));
    }

    private static void join(Minecraft mc) {
        String key = key(mc);
        String holding = IndexClientSettings.CURRENT_WORLD.get();
        // Rejoining the world already held does nothing, so its in-memory values are neither saved
        // nor reloaded.
        if (key.equals(holding)) return;

        // Stop if the previous world's settings could not be saved.
        if (!holding.isEmpty() && !saveFor(holding)) return;

        Map<String, String> saved = read(key);
        // Any outcome other than SAVED or DEFAULTS leaves the current per-world values in place,
        // and they become this world's.
        switch (WorldIndexData.onJoin(saved != null, IndexClientSettings.WORLDS_SPLIT.get())) {
            case SAVED -> {
                // Reset first, so values missing from the file fall back to defaults.
                for (Setting<?> setting : PER_WORLD) setting.reset();
                for (Setting<?> setting : PER_WORLD) {
                    String text = saved.get(setting.key());
                    if (text != null) setText(setting, text);
                }
            }
            case DEFAULTS -> {
                for (Setting<?> setting : PER_WORLD) setting.reset();
            }
            default -> {}
        }
        // Marks that per-world settings are in use; onJoin receives this flag on every later join.
        IndexClientSettings.WORLDS_SPLIT.set(true);
        // Set only after loading. If saving the previous world failed, the return above keeps the
        // old key and values, so the next join retries that save.
        IndexClientSettings.CURRENT_WORLD.set(key);
        TechyIndexClient.worldContentChanged();
    }

    static void left() {
        IndexClientSettings.FILE.batch(IndexWorlds::leave);
    }

    private static void leave() {
        String holding = IndexClientSettings.CURRENT_WORLD.get();
        // Nothing held: not in a world, or already left.
        if (holding.isEmpty()) return;
        // On a failed save, the values and CURRENT_WORLD stay as they are, so the next join saves
        // them first.
        if (!saveFor(holding)) return;
        // Saved: clear the per-world settings until the next join.
        for (Setting<?> setting : PER_WORLD) setting.reset();
        IndexClientSettings.CURRENT_WORLD.set("");
        TechyIndexClient.worldContentChanged();
    }

    /** Writes the per-world settings for the key; false when the write failed. */
    private static boolean saveFor(String key) {
        Map<String, String> values = new LinkedHashMap<>();
        // The LinkedHashMap keeps the file's entries in PER_WORLD order.
        for (Setting<?> setting : PER_WORLD) values.put(setting.key(), text(setting));
        Path file = file(key);
        try {
            WorldIndexData.write(file, values);
            return true;
        } catch (IOException e) {
            BelvaTix.LOGGER.warn("[Techy Index] could not save {} (kept in the settings, saved at the next join)", file, e);
            return false;
        }
    }

    private static Path file(String key) {
        // Keys may end in .txt; the extension is dropped.
        String name = key.endsWith(".txt") ? key.substring(0, key.length() - 4) : key;
        return FMLPaths.CONFIGDIR.get().resolve("belvatix").resolve("index_worlds").resolve(name + ".properties");
    }

    private static @Nullable Map<String, String> read(String key) {
        Path file = file(key);
        try {
            return WorldIndexData.read(file);
        } catch (IOException e) {
            // Move the unreadable file aside so later joins do not fail on it.
            BelvaTix.LOGGER.warn("[Techy Index] could not read {}; kept as .bad", file, e);
            try {
                // An older .bad copy of the same file is overwritten. The null return then counts
                // as no saved file.
                Files.move(file, file.resolveSibling(file.getFileName() + ".bad"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moved) {
                BelvaTix.LOGGER.warn("[Techy Index] could not move {} aside", file, moved);
            }
            // No saved file for this key.
            return null;
        }
    }

    private static <T> String text(Setting<T> setting) {
        // The type parameter ties get() to the matching toText.
        return setting.type().toText(setting.get());
    }

    private static <T> void setText(Setting<T> setting, String text) {
        try {
            setting.set(setting.type().fromText(text));
        } catch (SettingException | RuntimeException e) {
            // A value that does not read is skipped and logged.
            BelvaTix.LOGGER.warn("[Techy Index] skipped a saved {} that did not read", setting.key(), e);
        }
    }
}
