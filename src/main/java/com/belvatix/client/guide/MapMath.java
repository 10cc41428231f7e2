package com.belvatix.client.guide;

/**
 * Pure maths behind the full-screen map: zoom levels, the screen<->world viewport
 * transform, smoothing, the scale-bar length and the colour rules for map cells.
 */
public final class MapMath {
    private MapMath() {}

    /** Colour styles the map can be viewed in. */
    public enum Style { PARCHMENT, TRUE_COLOUR }

    // Zoom runs on log2(pixels-per-block): -5 is 1/32 pixel per block, 3 is 8 pixels per block.
    public static final double MIN_ZOOM = -5.0;
    public static final double MAX_ZOOM = 3.0;

    // Warm parchment paper.
    public static final int PARCHMENT = 0xFFD9C9A3;
    public static final int INK = 0xFF2B2118;
    public static final int ROCK = 0xFF2A2018;
    /** Contour interval in blocks of Y. */
    public static final int CONTOUR = 8;

    // ---- colour ----

    /** A fully opaque ARGB, each channel clamped to 0..255. */
    public static int argb(int r, int g, int b) {
        // Clamping stops an out-of-range channel from bleeding into its neighbour: argb(300, -5,
        // 128) gives 0xFFFF0080.
        return 0xFF000000 | (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b);
    }

    private static int clamp255(int v) {
        return v < 0 ? 0 : (Math.min(v, 255));
    }

    /** Linear blend {@code a -> b} at {@code t} in [0,1] (out-of-range clamps), alpha kept
     *  opaque. */
    public static int lerp(int a, int b, double t) {
        // The endpoints come back with their RGB unchanged but are forced opaque. Input alpha is
        // never blended.
        if (t <= 0) return a | 0xFF000000;
        if (t >= 1) return b | 0xFF000000;
        // Each channel is blended on its own. Example: red 0x40 to 0xC0 at t = 0.25 gives 64 + 128
        // * 0.25 = 96.
        int r = (int) Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int blue = (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return argb(r, g, blue);
    }

    /** Multiply a colour's brightness by {@code f} (0..1 darkens, >1 brightens); the result is
     *  opaque. */
    public static int shade(int rgb, double f) {
        // Channels that go over 255 when f > 1 saturate in argb(). The input alpha is dropped.
        return argb((int) Math.round(((rgb >> 16) & 0xFF) * f),
                (int) Math.round(((rgb >> 8) & 0xFF) * f),
                (int) Math.round((rgb & 0xFF) * f));
    }

    /** The tint colour scaled by a grey level. */
    public static int tinted(int tint, double grey) {
        return shade(tint, grey);
    }

    /** Rec.601 luma (integer). */
    public static int luma(int rgb) {
        // The weights sum to 1000, so white maps to exactly 255. The integer division floors.
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }

    /**
     * Average a 4x4 block of ARGB pixels (row-major, {@code stride} px per row, starting at
     * {@code offset}) to one colour, alpha included.
     */
    public static int average4x4(int[] px, int offset, int stride) {
        int r = 0, g = 0, b = 0, a = 0;
        for (int dy = 0; dy < 4; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                int c = px[offset + dy * stride + dx];
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                // The unsigned shift reads an alpha of 0xFF as 255. A signed shift would give -1.
                a += c >>> 24;
            }
        }
        // The caller must keep offset + 3 * stride + 3 inside px. Each average is at most 255, so
        // the shifted channels never overlap.
        return (a / 16) << 24 | (r / 16) << 16 | (g / 16) << 8 | (b / 16);
    }

    /**
     * The parchment remap of one true-colour cell: desaturate 30% toward grey, warm it
     * (more red, less blue), then blend 22% toward {@link #PARCHMENT}.
     */
    public static int parchment(int rgb) {
        int grey = luma(rgb);
        int drained = lerp(rgb, argb(grey, grey, grey), 0.30);
        // A red of 250 * 1.04 = 260 saturates to 255 in argb(). The casts truncate instead of
        // rounding.
        int warm = argb((int) (((drained >> 16) & 0xFF) * 1.04),
                (drained >> 8) & 0xFF, (int) ((drained & 0xFF) * 0.86));
        return lerp(warm, PARCHMENT, 0.22);
    }

    /** The land remap between the two colour styles: parchment, or the true colour made
     *  opaque. */
    public static int styled(int rgb, Style style) {
        // TRUE_COLOUR only forces alpha; the RGB passes through unchanged.
        return style == Style.PARCHMENT ? parchment(rgb) : rgb | 0xFF000000;
    }

    /**
     * Hillshade: a brightness multiplier from the height rise over the west and north
     * neighbours, clamped to 0.62..1.32.
     */
    public static double hillShade(int h, int west, int north) {
        // Example: h 70, west 68, north 69 gives slope 3 and 1.27. Slope 4 gives 1.36, clamped to
        // 1.32. Slope -5 gives 0.55, raised to 0.62.
        int slope = (h - west) + (h - north);
        return Math.clamp(1.0 + slope * 0.09, 0.62, 1.32);
    }

    /**
     * Whether a contour line runs here: the cell lies in a higher band of the given
     * Y-interval than its west or north neighbour.
     */
    public static boolean contour(int h, int west, int north, int interval) {
        // floorDiv puts Y = -1 in band -1, where plain division would give 0. Only the higher cell
        // draws, so each band edge gets a single line. An interval of zero throws.
        int band = Math.floorDiv(h, interval);
        return band > Math.floorDiv(west, interval) || band > Math.floorDiv(north, interval);
    }

    /**
     * How strongly the water covers the floor beneath it, from 0.38 at the surface rising
     * with depth to 0.92.
     */
    public static double waterCover(int waterDepth) {
        // Depth 0 gives 0.38 and depth 9 gives 0.92; deeper water stays at 0.92. A negative depth
        // also gives 0.38.
        return Math.clamp(0.38 + waterDepth * 0.06, 0.38, 0.92);
    }

    /**
     * The water colour, darkened with depth (up to 24 blocks) and blended over the floor it
     * covers by {@link #waterCover}.
     */
    public static int water(int floor, int waterColour, int waterDepth) {
        // The darkening factor bottoms out at 1 - 24 * 0.02 = 0.52.
        int full = shade(waterColour, 1.0 - Math.min(waterDepth, 24) * 0.02);
        return lerp(floor, full, waterCover(waterDepth));
    }

    /**
     * Brightness for a cave column by its drop, clamped to 0..32 blocks: 1.12 at no drop,
     * darkening by 0.09 for every 4 blocks.
     */
    public static double caveShade(int dropBelowAir) {
        int clamped = Math.clamp(dropBelowAir, 0, 32);
        // The integer division makes the shade step: drops 0 to 3 give 1.12, 4 to 7 give 1.03, and
        // 32 gives 0.40.
        return 1.12 - (clamped / 4) * 0.09;
    }

    public static double pixelsPerBlock(double zoom) {
        // Zoom 3 gives 8 pixels per block and zoom -5 gives 1/32. Finite zooms never give 0, so
        // callers dividing by ppb are covered.
        return Math.pow(2.0, zoom);
    }

    public static double clampZoom(double zoom) {
        return Math.clamp(zoom, MIN_ZOOM, MAX_ZOOM);
    }

    /** The level step immediately out (dir<=0) or in (dir>0) from the current ppb. */
    public static double stepZoom(double zoom, int dir) {
        // The 1.0001 margin stops a zoom already on a level, give or take rounding error, from
        // picking that same level again. A zoom between levels moves to the next level in the
        // given direction.
        double ppb = pixelsPerBlock(zoom);
        if (dir > 0) {
            for (double v : LEVELS) {
                if (v > ppb * 1.0001) {
                    return log2(v);
                }
            }
            return MAX_ZOOM;
        }
        for (int i = LEVELS.length - 1; i >= 0; i--) {
            if (LEVELS[i] < ppb / 1.0001) {
                return log2(LEVELS[i]);
            }
        }
        return MIN_ZOOM;
    }

    /**
     * Must stay ascending. The ends, 1/32 and 8, equal 2^MIN_ZOOM and 2^MAX_ZOOM. The levels 3 and
     * 6 give fractional zooms (log2 3 is about 1.585).
     */
    private static final double[] LEVELS = { 1/32.0, 1/16.0, 1/8.0, 1/4.0, 1/2.0, 1, 2, 3, 4, 6, 8 };

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    // ---- viewport: keep the correspondence screen = d + (world - centre) * ppb ----

    /** World -> screen, where {@code centre} is the world coordinate at the view centre and
     *  {@code d} is the screen coordinate of that centre. */
    public static double toScreen(double world, double centre, double d, double ppb) {
        return d + (world - centre) * ppb;
    }

    /** Screen -> world, the inverse of {@link #toScreen}. */
    public static double toWorld(double screen, double centre, double d, double ppb) {
        return centre + (screen - d) / ppb;
    }

    /**
     * The new viewport centre that keeps the world point under the mouse anchored while the
     * scale changes from {@code oldPpb} to {@code newPpb} (zoom-to-cursor).
     */
    public static double anchoredCentre(double oldCentre, double mouseScreen, double d,
                                        double oldPpb, double newPpb) {
        // Setting toWorld(mouse) equal before and after gives this. Example: centre 100, mouse - d
        // = 64, ppb 1 changing to 2 gives 132; the point under the mouse stays at 164 (100 + 64,
        // then 132 + 32).
        return oldCentre + (mouseScreen - d) * (1.0 / oldPpb - 1.0 / newPpb);
    }

    /**
     * Exponential-smoothing step toward a target over a {@code dt}-second frame at a fixed
     * rate; snaps exactly to the target once within 0.002 of it.
     */
    public static double approach(double current, double target, double dt) {
        // The snap ends the endless approach that the exponential would otherwise make. A negative
        // dt counts as 0 and leaves current unchanged.
        if (Math.abs(target - current) < 0.002) return target;
        // The result depends only on elapsed time, so two half frames equal one full frame. At 60
        // fps about 21% of the gap closes per frame (1 - e^(-14/60)).
        return current + (target - current) * (1 - Math.exp(-Math.max(0.0, dt) * 14.0));
    }

    // ---- scale bar: the largest nice number that fits a max pixel width ----

    private static final int[] BAR_STEPS = { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000 };

    /** The largest "nice" block length whose on-screen width (length * ppb) fits within
     *  {@code maxPx} at this scale, or the smallest one when none fits. */
    public static int scaleBarBlocks(double ppb, int maxPx) {
        // The steps ascend, so the last one that fits wins. Example: ppb 0.5 and maxPx 100 give
        // 200, because 200 * 0.5 = 100 fits and 500 does not.
        int best = BAR_STEPS[0];
        for (int n : BAR_STEPS) {
            if (n * ppb <= maxPx) {
                best = n;
            }
        }
        return best;
    }

    // ---- crispness: snap on-screen sizes to the physical pixel grid ----

    /** Round a GUI-space size to whole physical pixels at the given GUI scale. */
    public static float snap(double guiPx, double scale) {
        // Example: 10.3 GUI px at scale 2 gives 20.6, rounded to 21 physical px, which is 10.5 GUI
        // px. The scale must be nonzero.
        return (float) (Math.round(guiPx * scale) / scale);
    }

}
