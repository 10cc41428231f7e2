package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The library's search language: terms separated by whitespace, alternatives by `|`, negation by
 * a leading `-`, and an optional one-character kind prefix from {@link #PREFIXES} — or none for a
 * plain name search. `^` and `!` stand alone without text. `"double quotes"` group a phrase; an
 * unterminated quote runs to the end. An empty query matches everything.
 */
public final class SearchQuery {
    /**
     * TAB ('=') is not listed, so only typed() can produce it.
     */
    public static final String PREFIXES = "@#$%&~^!";
    public static final char FLUIDS = '~';
    public static final char CAN_MAKE = '^';
    public static final char SHOW_HIDDEN = '!';
    public static final char TAB = '=';

    public record Term(char kind, String text, boolean negate) {}

    private final List<List<Term>> alternatives;

    /** How matching works against one entry: one lookup per term kind and text. */
    @FunctionalInterface
    public interface Fields {
        boolean contains(char kind, String text);

        /** Negation-aware lookup; by default the flag is ignored. */
        default boolean contains(char kind, String text, boolean negate) {
            return contains(kind, text);
        }
    }

    private SearchQuery(List<List<Term>> alternatives) {
        this.alternatives = alternatives;
    }

    public List<List<Term>> alternatives() {
        return alternatives;
    }

    public boolean isEmpty() {
        return alternatives.isEmpty();
    }

    /** An entry matches when any alternative has all of its terms. */
    public boolean matches(Fields fields) {
        // An empty query matches everything.
        if (alternatives.isEmpty()) return true;
        for (var terms : alternatives) {
            boolean all = true;
            for (var term : terms) {
                // A term holds when the lookup differs from its negate flag, so a negated term
                // fails when the text is found.
                if (fields.contains(term.kind(), term.text(), term.negate()) == term.negate()) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /** True when any term uses this prefix. */
    public boolean uses(char kind) {
        for (var terms : alternatives) {
            for (var term : terms) {
                if (term.kind() == kind) return true;
            }
        }
        return false;
    }

    /**
     * Build a single-alternative query from the box text and the selected mode. Only `@` and `#`
     * prefixes are honoured in the box; every other word is a plain (or tooltip) term.
     */
    public static SearchQuery typed(String text, SearchMode mode, String tab, boolean tooltips) {
        var terms = new ArrayList<Term>();
        // Splitting empty text yields one empty word, which the next line skips.
        for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            char first = word.charAt(0);
            if (first != '@' && first != '#') {
                // Plain words become tooltip terms when tooltips are searched.
                terms.add(new Term(tooltips ? '$' : ' ', word, false));
            } else if (word.length() > 1) {
                terms.add(new Term(first, word.substring(1), false));
            }
        }
        switch (mode) {
            case CAN_MAKE -> terms.add(new Term(CAN_MAKE, "", false));
            case HIDDEN -> terms.add(new Term(SHOW_HIDDEN, "", false));
            case TAB -> {
                if (!tab.isBlank()) terms.add(new Term(TAB, tab.toLowerCase(Locale.ROOT), false));
            }
            default -> {}
        }
        // No terms means no alternatives, which matches everything.
        return new SearchQuery(terms.isEmpty() ? List.of() : List.of(List.copyOf(terms)));
    }

    public static SearchQuery parse(String query) {
        var alternatives = new ArrayList<List<Term>>();
        var current = new ArrayList<Term>();
        String q = query.toLowerCase(Locale.ROOT);
        int i = 0, n = q.length();
        while (i < n) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '|') {
                // Empty alternatives, as in "||", are dropped.
                if (!current.isEmpty()) alternatives.add(List.copyOf(current));
                current.clear();
                i++;
                continue;
            }
            boolean negate = false;
            // A "-" before whitespace or '|' is not negation; it is read as plain text.
            if (c == '-' && i + 1 < n && !Character.isWhitespace(q.charAt(i + 1)) && q.charAt(i + 1) != '|') {
                negate = true;
                c = q.charAt(++i);
            }
            char kind = ' ';
            if (PREFIXES.indexOf(c) >= 0) {
                kind = c;
                i++;
            }
            // Standalone toggles carry no payload: `-^` means cannot-make, not can-make of "".
            if (kind == '^' || kind == '!') {
                current.add(new Term(kind, "", negate));
                // Nothing is consumed here, so "^iron" yields the toggle and a separate plain
                // "iron".
                continue;
            }
            String text;
            if (i < n && q.charAt(i) == '"') {
                // Quoted phrase: an unterminated quote runs to the end.
                int end = q.indexOf('"', i + 1);
                text = q.substring(i + 1, end < 0 ? n : end).trim();
                i = end < 0 ? n : end + 1;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(q.charAt(i)) && q.charAt(i) != '|') i++;
                text = q.substring(start, i);
            }
            // Empty text survives only for these kinds; "@" alone is dropped.
            if (!text.isEmpty() || kind == FLUIDS || kind == CAN_MAKE || kind == SHOW_HIDDEN) {
                current.add(new Term(kind, text, negate));
            }
        }
        if (!current.isEmpty()) alternatives.add(List.copyOf(current));
        return new SearchQuery(List.copyOf(alternatives));
    }
}
