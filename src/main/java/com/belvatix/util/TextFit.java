package com.belvatix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

/** Fits text into a given width: wraps it onto two lines at a word boundary and, if it still
   does not fit, shrinks it (not below 0.6). Pure logic; the width function is passed in. */
public final class TextFit {

    /** The smallest scale a fit shrinks to; below this the text is allowed to be wide. */
    public static final float MIN_SCALE = 0.6f;

    private TextFit() {
    }

    /**
     * Greedy word wrap of {@code text} into at most two lines breaking at spaces, the first as full
     * as {@code room} allows, with the single scale that makes the widest still fit.
     * A word wider than the room stays whole rather than being cut mid-word.
     */
    public static Fit fit(String text, ToIntFunction<String> width, int room) {
        // Text that fits stays on one line at full scale, even if it holds spaces.
        if (width.applyAsInt(text) <= room) return new Fit(List.of(text), 1f);
        String[] words = text.split(" ");
        List<String> lines = new ArrayList<>(2);
        if (words.length > 1) {
            int split = 1; // each line keeps at least one word
            while (split < words.length - 1 && width.applyAsInt(join(words, 0, split + 1)) <= room) split++;
            lines.add(join(words, 0, split));
            lines.add(join(words, split, words.length));
        } else {
            // A text with no spaces reaches here as a single word wider than the room.
            lines.add(text); // a single word wider than the room: kept whole, not cut mid-word
        }
        int widest = 0;
        for (String line : lines) widest = Math.max(widest, width.applyAsInt(line));
        // With room 60 and widest 80, the scale is 0.75. With widest 200 the scale stays at 0.6,
        // so the scaled width of 120 overflows.
        float scale = widest <= room ? 1f : Math.max(MIN_SCALE, (float) room / widest);
        return new Fit(List.copyOf(lines), scale);
    }

    private static String join(String[] words, int from, int to) {
        return String.join(" ", Arrays.copyOfRange(words, from, to));
    }

    /**
     * Approximate width of {@code s} in the default font, from a per-character advance table.
     */
    public static int vanillaWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += switch (s.charAt(i)) {
            case ' ' -> 4;
            case '!', '.', ',', ':', ';', '\'', '|', 'i' -> 2;
            case '`', 'l' -> 3;
            case '<', '>', 'f', 'k' -> 5;
            case '"', '(', ')', '[', ']', 't', '{', '}', '*', 'I' -> 4;
            case '@', '~' -> 7;
            // The table is an approximation; any character not listed counts as 6.
            default -> 6; // uppercase, digits, lowercase body, unknowns
        };
        return w;
    }

    /** A wrap's lines and the single scale their widest needs (never below the floor). */
    public record Fit(List<String> lines, float scale) {
        /** The widest line's width once scaled. */
        public float width(ToIntFunction<String> w) {
            int m = 0;
            for (String line : lines) m = Math.max(m, w.applyAsInt(line));
            // The result is fractional whenever the scale is below 1.
            return m * scale;
        }
    }
}
