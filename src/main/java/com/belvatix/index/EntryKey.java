/*
 * Builds and reads index keys of the form kind, colon, id, where the kind is item, fluid or
 * recipe.
 */
package com.belvatix.index;

import org.jspecify.annotations.Nullable;

public final class EntryKey {

    public static final String ITEM = "item";
    public static final String FLUID = "fluid";
    public static final String RECIPE = "recipe";

    public static String item(String id) { return ITEM + ":" + id; }
    public static String fluid(String id) { return FLUID + ":" + id; }
    public static String recipe(String id) { return RECIPE + ":" + id; }

    /** null when the key is not one of the index kinds. */
    public static @Nullable String kind(String key) {
        int colon = key.indexOf(':');
        // A missing colon, or one at the very start, gives no kind.
        if (colon <= 0) return null;
        String kind = key.substring(0, colon);
        return kind.equals(ITEM) || kind.equals(FLUID) || kind.equals(RECIPE) ? kind : null;
    }

    /**
     * Without a colon `indexOf` returns -1, so the whole key is returned.
     */
    public static String id(String key) { return key.substring(key.indexOf(':') + 1); }

    public static boolean valid(@Nullable String key) {
        if (key == null || kind(key) == null || id(key).isEmpty()) return false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Whitespace or a `|` anywhere rejects the key, as does an empty id above.
            if (Character.isWhitespace(c) || c == '|') return false;
        }
        return true;
    }

    private EntryKey() {}
}
