package com.belvatix.client.lib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Finds settings that match what someone types into the lib settings menu.
 * Each word on its own has to match (and in any order), and matches are then
 * ordered by how well they match rather than shown in the order the settings
 * happen to be defined in.
 */
public final class SettingsSearch {
    /** Where a setting is described: what it is called, the section it is
     *  filed under, the file it lives in, and what its tooltip says.
     *  Everything here is searched. */
    public record Doc(String name, String section, String file, String description) {
    }

    /**
     * Weights are ordered so that any name match outranks any section match, which outranks file,
     * then description. For the name "View Distance" and the query "view distance": 100 + 80 + the
     * 50 phrase bonus = 230.
     */
    private static final int NAME_START = 100;
    private static final int NAME_WORD = 80;
    private static final int NAME = 60;
    private static final int SECTION_WORD = 40;
    private static final int SECTION = 30;
    private static final int FILE_WORD = 25;
    private static final int FILE = 20;
    private static final int DESCRIPTION_WORD = 15;
    private static final int DESCRIPTION = 10;
    /** Bonus for a search that matches the name as a whole, not just the
     *  same words in any order. */
    private static final int PHRASE_IN_NAME = 50;

    /** Split a query into the words it has to match. Lower cased, because
     *  settings are not written in any particular case. */
    public static List<String> terms(String query) {
        List<String> out = new ArrayList<>();
        if (query == null) return out;
        // Trimmed first so leading space yields no empty word. An empty query splits into a single
        // empty string, which the check below drops.
        for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) out.add(word);
        }
        return out;
    }

    /**
     * How well one setting matches, or {@code 0} if it does not match at
     * all. Every word of the query has to match somewhere — that is what
     * lets "view distance" find it by name on one side and section on the
     * other.
     *
     * For each word, the best place it matches is kept: the name matters
     * most, then the section the setting is filed under, then its file,
     * then its description.
     */
    public static int score(Doc doc, List<String> terms) {
        if (terms.isEmpty()) return 1; // no query: everything matches equally

        String name = lower(doc.name());
        String section = lower(doc.section());
        String file = lower(doc.file());
        String description = lower(doc.description());

        int total = 0;
        for (String term : terms) {
            int best = 0;
            // The first hit in this chain wins, and it is also the highest weight available for
            // this word.
            if (name.startsWith(term)) best = NAME_START;
            else if (atWordStart(name, term)) best = NAME_WORD;
            else if (name.contains(term)) best = NAME;
            else if (atWordStart(section, term)) best = SECTION_WORD;
            else if (section.contains(term)) best = SECTION;
            else if (atWordStart(file, term)) best = FILE_WORD;
            else if (file.contains(term)) best = FILE;
            else if (atWordStart(description, term)) best = DESCRIPTION_WORD;
            else if (description.contains(term)) best = DESCRIPTION;
            if (best == 0) return 0; // one word missing from everything → no match
            total += best;
        }
        // The terms are rejoined with single spaces, so extra spaces in the query do not break the
        // phrase bonus.
        if (terms.size() > 1 && name.contains(String.join(" ", terms))) total += PHRASE_IN_NAME;
        return total;
    }

    public static boolean matches(Doc doc, String query) {
        return score(doc, terms(query)) > 0;
    }

    /**
     * The settings that match, best match first. Ties keep the order they
     * were given in, so an empty query leaves the list exactly as it was.
     */
    public static <T> List<T> rank(List<T> items, Function<T, Doc> docOf, String query) {
        List<String> terms = terms(query);
        // An empty query returns a copy, so callers can change the result without touching the
        // input.
        if (terms.isEmpty()) return new ArrayList<>(items);

        record Scored<X>(X item, int score, int order) {
        }
        List<Scored<T>> scored = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            int score = score(docOf.apply(items.get(i)), terms);
            if (score > 0) scored.add(new Scored<>(items.get(i), score, i));
        }
        // Score is negated for descending order. The original index breaks ties.
        scored.sort(Comparator.<Scored<T>>comparingInt(s -> -s.score()).thenComparingInt(Scored::order));

        List<T> out = new ArrayList<>(scored.size());
        for (Scored<T> s : scored) out.add(s.item());
        return out;
    }

    /**
     * Where in {@code text} the terms match, as {@code [start, end)} ranges,
     * in order and without overlapping. Used to draw the highlight; overlaps
     * are merged so a translucent highlight is not drawn twice over the same
     * text.
     */
    public static List<int[]> spans(String text, List<String> terms) {
        List<int[]> raw = new ArrayList<>();
        if (text == null || text.isEmpty()) return raw;
        for (String term : terms) {
            if (term.isEmpty()) continue;
            // Every occurrence is found, overlapping ones included. The comparison ignores case
            // because this text is not lower-cased.
            for (int i = 0; i + term.length() <= text.length(); i++) {
                if (text.regionMatches(true, i, term, 0, term.length())) {
                    raw.add(new int[] {i, i + term.length()});
                }
            }
        }
        raw.sort(Comparator.comparingInt(a -> a[0]));

        List<int[]> merged = new ArrayList<>();
        for (int[] span : raw) {
            int[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            // Touching spans merge as well as overlapping ones: [0,3) and [3,6) become [0,6).
            if (last != null && span[0] <= last[1]) {
                last[1] = Math.max(last[1], span[1]);
            } else {
                // Copied so that widening a merged span never changes the arrays in raw.
                merged.add(span.clone());
            }
        }
        return merged;
    }

    /** A match that starts where a word starts — "dist" matching the start
     *  of "distance" rather than halfway through "redistance". */
    private static boolean atWordStart(String text, String term) {
        // Checks every occurrence, not just the first. "dist" in "redist distance" counts at the
        // second occurrence.
        for (int i = text.indexOf(term); i >= 0; i = text.indexOf(term, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) return true;
        }
        return false;
    }

    private static String lower(String text) {
        // Null fields count as empty text, so they match nothing.
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    private SettingsSearch() {
    }
}
