package com.belvatix.lib.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.Nullable;

/**
 * Change a settings file from one saved version to the next.
 *
 * <p>Every change is keyed on a full dotted key, so renaming {@code camera.fov} to {@code camera.fieldOfView}
 * cannot ever touch a different setting that happens to end in {@code .fov}.
 */
public final class Migration {
    private final LinkedHashMap<String, Object> data;
    private final List<String> log = new ArrayList<>();

    Migration(LinkedHashMap<String, Object> data) {
        this.data = data;
    }

    /** Keep the value of {@code from} under the new key. A value already at {@code to} wins. */
    public Migration rename(String from, String to) {
        // Skipping a rename onto itself keeps the entry's place in the file order and writes no
        // log line.
        if (!data.containsKey(from) || from.equals(to)) {
            return this;
        }

        // The old key is removed before the check, so its value is dropped even when the value
        // already at the new key is kept.
        Object value = data.remove(from);
        if (data.containsKey(to)) {
            log.add("kept " + to + " (both it and " + from + " were set)");
        } else {
            // A new key goes to the end of the LinkedHashMap, so a renamed setting moves to the
            // end of the file order.
            data.put(to, value);
            log.add("renamed " + from + " to " + to);
        }

        return this;
    }

    /**
     * Move every key under {@code from} to live under {@code to}. An empty section name means the top of the file.
     * Only whole parts of the path are replaced, so {@code camera} never touches {@code camera2}.
     */
    public Migration moveSection(String from, String to) {
        String fromPrefix = from.isEmpty() ? "" : from + ".";
        String toPrefix = to.isEmpty() ? "" : to + ".";

        // Iterate over a copy because rename changes the map, and changing the live key set would
        // throw ConcurrentModificationException.
        for (String key : List.copyOf(data.keySet())) {
            if (!key.startsWith(fromPrefix)) {
                continue;
            }

            String rest = key.substring(fromPrefix.length());
            // With an empty prefix every key matches, so only keys without a dot move: moving ""
            // to "camera" turns "fov" into "camera.fov" and leaves "gui.scale" alone.
            if (from.isEmpty() && rest.contains(".")) {
                continue; // Already inside a section - that is a section, not a top-level setting.
            }

            rename(key, toPrefix + rest);
        }

        return this;
    }

    /** Delete a setting that no longer exists. */
    public Migration remove(String key) {
        if (data.remove(key) != null) {
            log.add("removed " + key);
        }
        return this;
    }

    /**
     * Rewrite a value, from the old shape to the new one. Return {@code null} to delete it.
     * The function is never called when the setting is not in the file.
     */
    public Migration transform(String key, UnaryOperator<@Nullable Object> change) {
        if (!data.containsKey(key)) {
            return this;
        }

        Object value = change.apply(data.get(key));
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }

        // This is logged even when the function returned the same value or deleted it.
        log.add("converted " + key);
        return this;
    }

    /** Read a value during the migration. */
    public @Nullable Object get(String key) {
        return data.get(key);
    }

    /** Does the file have this key? */
    public boolean has(String key) {
        return data.containsKey(key);
    }

    /** Put a value straight into the file. */
    public Migration set(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /** Every key in the file. */
    public List<String> keys() {
        // This is a copy, so a caller can rename or remove keys while looping over it.
        return List.copyOf(data.keySet());
    }

    List<String> log() {
        return log;
    }

    Map<String, Object> data() {
        return data;
    }
}
