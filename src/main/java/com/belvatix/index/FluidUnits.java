package com.belvatix.index;

import java.util.Locale;

/**
 * Formats fluid amounts given in millibuckets.
 */
public final class FluidUnits {

    private FluidUnits() {}

    /** full amount */
    public static String amount(long mb, boolean buckets) {
        // 1500 shows as "1.5 B" in buckets, or as "1,500 mB" otherwise.
        return buckets ? trim(mb / 1000d) + " B" : String.format(Locale.ROOT, "%,d mB", mb);
    }

    /** short number for amounts under a bucket, k for the rest */
    public static String badge(int mb, boolean buckets) {
        if (buckets) return trim(mb / 1000d) + "B";
        if (mb < 1000) return Integer.toString(mb);
        // The tenth is truncated: 1250 gives "1.2k" and 2000 gives "2k".
        return mb % 1000 == 0 ? (mb / 1000) + "k" : (mb / 1000) + "." + (mb % 1000 / 100) + "k";
    }

    private static String trim(double value) {
        // Three decimals, then trailing zeros and a bare point are stripped, so 2.000 becomes "2".
        String text = String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }
}
