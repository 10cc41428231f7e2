package com.belvatix.decor;

/** The lamp colours (the sixteen dyes) and the four lamp styles, with their registry ids. */
public final class LampColors {
    /** Dye colour names, in dye order. */
    public static final String[] IDS = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    /** A lamp style: framed or borderless, lit by a signal or inverted (dark while powered). */
    public enum Style {
        LAMP("lamp", false),
        BORDERLESS("borderless_lamp", false),
        INVERTED("inverted_lamp", true),
        INVERTED_BORDERLESS("inverted_borderless_lamp", true);

        private final String suffix;
        public final boolean inverted;

        Style(String suffix, boolean inverted) {
            this.suffix = suffix;
            this.inverted = inverted;
        }

        /** The block id of this style in a colour, e.g. "red_borderless_lamp". */
        public String id(String colour) {
            return colour + "_" + suffix;
        }
    }

    private LampColors() {}
}
