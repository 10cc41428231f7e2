package com.belvatix.material;

import java.util.Map;
import java.util.Set;

/**
 * Each alloy's circuit slot. Any unlisted alloy gets no circuit. Bearing bronze is
 * made in the mixing bowl rather than smelted.
 */
public final class AlloyCircuits {

    /** Alloy id -> circuit slot. */
    public static final Map<String, Integer> BY_ALLOY = Map.ofEntries(
            Map.entry("permalloy", 1),
            Map.entry("stainless_steel", 2),
            Map.entry("high_speed_steel", 3),
            Map.entry("cobalt_high_speed_steel", 4),
            Map.entry("wavesteel", 5),
            Map.entry("nickel_superalloy", 6),
            Map.entry("maraging_steel", 7),
            Map.entry("alnico", 8),
            Map.entry("kanthal", 9),
            Map.entry("iron_nickel_superalloy", 10),
            Map.entry("vanadium_steel", 11),
            Map.entry("cobalt_chrome", 12),
            Map.entry("grade_5_titanium", 13),
            Map.entry("bearing_bronze", 14),
            Map.entry("iv_superconductor", 15),
            Map.entry("luv_superconductor", 16),
            Map.entry("superconductor", 17),
            Map.entry("zpm_superconductor", 18));

    /** Alloys made in the mixing bowl. */
    public static final Set<String> MIXING_BOWL = Set.of("bearing_bronze");

    /** The circuit slot an alloy occupies, or 0 when it has none. */
    public static int of(String alloy) {
        // Any id not in the map falls back to 0, so 0 can never serve as a real slot. Listed slots
        // run 1 to 18, each used once, and include ids beyond the side-branch alloys.
        return BY_ALLOY.getOrDefault(alloy, 0);
    }

    /**
     * Static lookups only, so it is never instantiated.
     */
    private AlloyCircuits() {}
}
