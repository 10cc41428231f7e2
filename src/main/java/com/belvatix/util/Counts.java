package com.belvatix.util;

import java.util.Locale;

/** Player-facing count formatting with a fixed digit grouping that does not depend on the
   player's locale. */
public final class Counts {

    /** "1,234,567": comma-grouped in every locale, on every client. */
    public static String grouped(long count) {
        // Locale.ROOT keeps the separator a comma, e.g. 1234567 gives "1,234,567" and -1000 gives
        // "-1,000".
        return String.format(Locale.ROOT, "%,d", count);
    }

    private Counts() {
    }
}
