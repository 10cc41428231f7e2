package com.belvatix.client;

import com.belvatix.material.OreStone;
import com.belvatix.material.TechMaterial;

/** Ore overlay tints derived from the material colors. */
public final class OreTints {

    /** How far each channel is pulled toward the color's own luminance. */
    private static final double DESATURATE = 0.30;
    /** Luminance floor; darker colors are lifted up to it. */
    private static final double MIN_LUMA = 0.13;

    /** The overlay tint for a material in a stone. */
    public static int of(TechMaterial material, OreStone stone) {
        int c = material.color();
        double r = ((c >> 16) & 0xFF) / 255.0;
        double g = ((c >> 8) & 0xFF) / 255.0;
        double b = (c & 0xFF) / 255.0;
        // The weights sum to 1, so pulling every channel toward luma leaves luma unchanged.
        double luma = 0.30 * r + 0.59 * g + 0.11 * b;
        // Pure red (1, 0, 0) has luma 0.30 and becomes (0.79, 0.09, 0.09).
        r += (luma - r) * DESATURATE;
        g += (luma - g) * DESATURATE;
        b += (luma - b) * DESATURATE;
        // Lift very dark colors up to the luminance floor.
        if (luma < MIN_LUMA) {
            // An equal lift on every channel raises luma to exactly MIN_LUMA.
            double lift = MIN_LUMA - luma;
            r += lift;
            g += lift;
            b += lift;
        }
        if (stone == OreStone.DEEPSLATE) {
            // Darken and cool the tint slightly for deepslate.
            r *= 0.88;
            g *= 0.90;
            b *= 0.97;
        }
        // channel() clamps first, so no value spills into a neighbouring byte. The input alpha is
        // dropped, and the tint is always opaque.
        return 0xFF000000 | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(double v) {
        return (int) Math.round(Math.clamp(v, 0, 1) * 255);
    }

    private OreTints() {}
}
