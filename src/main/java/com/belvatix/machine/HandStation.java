package com.belvatix.machine;

import com.belvatix.material.AlloyCircuits;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Hand-operated workstations: each runs the recipes of a machine process, worked by right-click or, for
 * the stations not {@link #byHand}, on their own.
 */
public enum HandStation {
    SIFTING_TABLE("sifting_table", "Sifting Table", AdvancedProcess.SIFTING, 32, true,
            "Put purified or crushed gem ore on it and right-click to sift out gems (the Sifter's recipes)"),
    MIXING_BOWL("mixing_bowl", "Mixing Bowl", AdvancedProcess.MIXING, 32, true,
            "Put ingredients in (and pour in any fluid) and right-click to stir: the Mixer's simple recipes, and bearing bronze without a circuit"),
    JUICER("juicer", "Juicer", AdvancedProcess.FLUID_EXTRACTING, 8, true,
            "Put seeds or plants in and right-click to press them: seed oil and the like, taken out with a bucket"),
    /**
     * The only station not worked by hand; its work per operation is twice the recipe duration.
     */
    BATHING_POT("bathing_pot", "Bathing Pot", AdvancedProcess.CHEMICAL_BATHING, 32, false,
            "Fill it with a bath fluid and drop the item in: it soaks without power, at half the Chemical Bath's speed");

    public final String id;
    public final String displayName;
    public final AdvancedProcess process;
    public final int maxEuPerTick;
    /** Whether the station is worked by right-click rather than on its own. */
    public final boolean byHand;
    public final String hint;
    /**
     * Default slot count; slots() gives the mixing bowl one more.
     */
    public static final int SLOTS = 2;
    public static final int TANK = 4000;

    HandStation(String id, String displayName, AdvancedProcess process, int maxEuPerTick, boolean byHand, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.process = process;
        this.maxEuPerTick = maxEuPerTick;
        this.byHand = byHand;
        this.hint = hint;
    }

    /** Whether the station is turned (the sifting table and the mixing bowl). */
    public boolean rotary() {
        return this == SIFTING_TABLE || this == MIXING_BOWL;
    }

    /** The slot count: the mixing bowl has one more. */
    public int slots() {
        // Every other station uses SLOTS.
        return this == MIXING_BOWL ? 3 : SLOTS;
    }

    /** The programmed circuit a mixing-bowl recipe needs, or 0 for none. */
    public int circuitFor(String namespace, String path) {
        // Only belvatix recipes are looked up, keyed "mixing/<alloy>_dust". The map builder
        // throws on a repeated key, so each alloy may appear only once in
        // AlloyCircuits.MIXING_BOWL.
        return this == MIXING_BOWL && "belvatix".equals(namespace)
                ? BOWL_CIRCUITS.getOrDefault(path, 0) : 0;
    }

    /** Mixing recipe path of an alloy dust → its programmed circuit. */
    private static final Map<String, Integer> BOWL_CIRCUITS = AlloyCircuits.MIXING_BOWL.stream()
            .collect(Collectors.toUnmodifiableMap(
                    alloy -> "mixing/" + alloy + "_dust", AlloyCircuits::of));

    /** Work per operation: by hand a few clicks scaled from the duration, otherwise twice the duration. */
    public int work(int duration) {
        // E.g. by hand, duration 200 takes 5 clicks, 100 is raised to 3 and 1000 is held at 16.
        // Otherwise 200 becomes 400.
        return byHand ? Math.max(3, Math.min(16, duration / 40)) : duration * 2;
    }
}
