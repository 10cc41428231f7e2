package com.belvatix.client.index;

import net.minecraft.ChatFormatting;

/**
 * Green for good, red for bad; with the colourblind setting on, blue and orange instead.
 */
final class IndexColors {
    /** Blue for "yes": have, can. */
    private static final int BLUE = 0x40A8FF;
    /** Orange for "no": missing, cannot. */
    private static final int ORANGE = 0xFFA030;

    private IndexColors() {
    }

    /**
     * Read on every call, so switching the setting changes the next drawing.
     */
    private static boolean blind() {
        return IndexClientSettings.COLOURBLIND.get();
    }

    /** {@code green} on its own, blue with the colour-blind set. Only the colour is swapped; the alpha kept. */
    static int good(int green) {
        // Only the low 24 bits are replaced: 0x8000FF00 becomes 0x8040A8FF.
        return blind() ? (green & 0xFF000000) | BLUE : green;
    }

    /** {@code red} on its own, orange with the colour-blind set. Only the colour is swapped; the alpha kept. */
    static int bad(int red) {
        return blind() ? (red & 0xFF000000) | ORANGE : red;
    }

    /** The chat colour for the good, blue with the colour-blind set. */
    static ChatFormatting goodText() {
        return blind() ? ChatFormatting.BLUE : ChatFormatting.GREEN;
    }

    /** The chat colour for the bad, orange with the colour-blind set. */
    static ChatFormatting badText() {
        // Chat colours have no orange; gold is the closest.
        return blind() ? ChatFormatting.GOLD : ChatFormatting.RED;
    }
}
