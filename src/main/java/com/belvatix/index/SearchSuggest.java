package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Inline completion for the `@mod` and `#tag` prefixes: pure text helpers. */
public final class SearchSuggest {
    public static final int MAX = 6;

    private SearchSuggest() {}

    /** The active `@`/`#` token's prefix index in the last word of the query, or -1. */
    public static int wordStart(String query) {
        // The last word starts after the last space or '|'.
        int word = Math.max(query.lastIndexOf(' ') + 1, query.lastIndexOf('|') + 1);
        // A negation dash still allows completion.
        if (word < query.length() && query.charAt(word) == '-') word++;
        if (word >= query.length()) return -1;
        char sigil = query.charAt(word);
        return sigil == '@' || sigil == '#' ? word : -1;
    }

    /**
     * Completions for the active token; the typed prefix may omit a `namespace:`. Prefix matches
     * rank above mid-string ones, each in the source list's order.
     */
    public static List<String> suggest(String query, List<String> mods, List<String> tags) {
        int word = wordStart(query);
        if (word < 0) return List.of();
        char sigil = query.charAt(word);
        String typed = query.substring(word + 1).toLowerCase(Locale.ROOT);
        List<String> pool = sigil == '@' ? mods : tags;

        var prefixed = new ArrayList<String>();
        var contained = new ArrayList<String>();
        for (String id : pool) {
            // An exact match has nothing left to complete.
            if (id.equals(typed)) continue;
            // Without a ':' the body is the whole id.
            String body = id.substring(id.indexOf(':') + 1);
            if (id.startsWith(typed) || body.startsWith(typed)) {
                if (prefixed.size() < MAX) prefixed.add(sigil + id);
            } else if (!typed.isEmpty() && id.contains(typed) && contained.size() < MAX) {
                contained.add(sigil + id);
            }
            if (prefixed.size() >= MAX) break;
        }
        for (String id : contained) {
            if (prefixed.size() >= MAX) break;
            prefixed.add(id);
        }
        return prefixed;
    }

    /** The query with the active token replaced by the suggestion, plus a trailing space. */
    public static String accept(String query, String suggestion) {
        int word = wordStart(query);
        // "iron @min" with "@minecraft" becomes "iron @minecraft ". Without an active token the
        // suggestion is appended after a space.
        String head = word < 0 ? query + (query.isEmpty() || query.endsWith(" ") ? "" : " ") : query.substring(0, word);
        return head + suggestion + " ";
    }
}
