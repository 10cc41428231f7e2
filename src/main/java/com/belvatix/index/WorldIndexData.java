package com.belvatix.index;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jspecify.annotations.Nullable;

/**
 * The pure rules for the Index's per-world data: bookmarks, pinned recipe, history
 * and view. Kept client- and Minecraft-free.
 */
public final class WorldIndexData {
    /** What joining a world does to the live state. */
    public enum Start {
        /** A save exists; load it. */
        SAVED,
        /** No save, but migrated; start from defaults. */
        DEFAULTS,
        /** No save, not migrated; keep the current state. */
        KEEP
    }

    private WorldIndexData() {
    }

    /**
     * A save always wins; otherwise start from defaults when migrated, else keep
     * the current state.
     */
    public static Start onJoin(boolean hasSaved, boolean migrated) {
        // An existing save is loaded even when the migrated flag is set.
        if (hasSaved) {
            return Start.SAVED;
        }
        return migrated ? Start.DEFAULTS : Start.KEEP;
    }

    /** Persists the key/value state to the given file. */
    public static void write(Path file, Map<String, String> values) throws IOException {
        Properties saved = new Properties();
        // Properties extends Hashtable, so a null key or value throws NullPointerException here.
        values.forEach(saved::setProperty);
        // This creates the world's folder on the first save, so opening the writer does not fail
        // there.
        Files.createDirectories(file.getParent());
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // store also writes a timestamp line. Key order in the file follows the Hashtable, not
            // the map's order.
            saved.store(out, "Techy Index: this world's bookmarks, pinned recipe, history and view");
        }
    }

    /**
     * The saved state in that file, or null if there is no file. A malformed file
     * is reported as an IOException.
     */
    public static @Nullable Map<String, String> read(Path file) throws IOException {
        // A missing file gives null, while an existing empty file gives an empty map.
        if (!Files.exists(file)) {
            return null;
        }
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            saved.load(in);
        } catch (IllegalArgumentException e) {
            throw new IOException("malformed " + file, e);
        }
        // Key order follows stringPropertyNames, not the order in the file.
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : saved.stringPropertyNames()) {
            values.put(key, saved.getProperty(key));
        }
        return values;
    }
}
