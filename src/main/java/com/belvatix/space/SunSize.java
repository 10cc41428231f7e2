package com.belvatix.space;

import java.util.Map;

/**
 * How big the sun looks and how strong its light is, by a world's distance
 * from the sun in AU.
 */
public final class SunSize {

    /**
     * The scale is 1/AU clamped to these bounds: Mercury 0.39 gives 2.56, Mars 1.52 gives 0.66,
     * and Eris 68 clamps to 0.025.
     */
    public static final float MIN_SCALE = 1.0F / 40.0F;
    public static final float MAX_SCALE = 4.0F;
    /** Below this scale the sun glows. */
    public static final float GLOW_BELOW = 0.12F;
    public static final float GLOW_SIZE = 3F;
    public static final float GLOW_ALPHA = 0.35F;

    public static final float AIRLESS_STARS = 0.5F;

    /** Sun distance per world, in AU. */
    public static final Map<String, Double> DISTANCES_AU = Map.ofEntries(
        Map.entry("mercury", 0.39),
        Map.entry("venus", 0.72),
        Map.entry("moon", 1.0),
        Map.entry("orbit", 1.0),
        Map.entry("mars", 1.52),
        Map.entry("asteroids", 2.8),
        Map.entry("ceres", 2.8),
        Map.entry("io", 5.2),
        Map.entry("europa", 5.2),
        Map.entry("ganymede", 5.2),
        Map.entry("callisto", 5.2),
        Map.entry("titan", 9.5),
        Map.entry("enceladus", 9.5),
        Map.entry("triton", 30.0),
        Map.entry("pluto", 39.0),
        Map.entry("eris", 68.0)
    );

    /** Bounds of {@link #solarFactor}. */
    public static final double SOLAR_MIN = 0.1;
    public static final double SOLAR_MAX = 2.0;

    private SunSize() {}

    /** A world's distance from the sun, defaulting to 1 AU. */
    public static double distance(String world) {
        // Unknown world names count as 1 AU.
        return DISTANCES_AU.getOrDefault(world, 1.0);
    }

    public static float scale(double au) {
        // Zero, negative and NaN distances all fall back to the normal size.
        if (!(au > 0)) return 1.0F;
        return (float) Math.clamp(1.0 / au, MIN_SCALE, MAX_SCALE);
    }

    public static boolean glows(float scale) {
        // Glows past about 8.3 AU: Titan at 9.5 gives 0.105 and glows, while Ganymede at 5.2 gives
        // 0.19 and doesn't.
        return scale < GLOW_BELOW;
    }

    /** The sun's irradiance multiplier: the inverse square of its distance, clamped to SOLAR_MIN..SOLAR_MAX. */
    public static double solarFactor(double au) {
        if (!(au > 0)) return 1.0;
        // Mercury 0.39 gives 6.6, clamped to 2.0. Mars 1.52 gives 0.43. Titan 9.5 gives 0.011,
        // clamped to 0.1.
        return Math.clamp(1.0 / (au * au), SOLAR_MIN, SOLAR_MAX);
    }
}
