/*
 * Holds fixed Cyclotron data: two Californium constants and an immutable list of bombardment
 * recipes.
 */
package com.belvatix.machine;

import java.util.List;

/** The Cyclotron's bombardment recipes and Californium constants. */
public final class CyclotronBalance {

    public static final int CALIFORNIUM_MEV = 20;

    public static final int CALIFORNIUM_TICKS = 1800;

    /** One bombardment; a null target or output means none. */
    public record Bombardment(String name, String target, int targetCount,
            String beam, int beamAmount, String output, int outputCount,
            List<String[]> fluidOutputs, int ticks, int euPerTick) {}

    /**
     * Each fluid output is a two-element array of fluid id and amount as a string. Durations and
     * power are written as products, so 20 * 10 gives 200 ticks and 256 * 30 gives 7680 EU/t. The
     * tritium entry has a null target and takes only the beam fluid.
     */
    public static final List<Bombardment> BOMBARDMENTS = List.of(
            new Bombardment("helium_3_from_lithium", "#c:dusts/lithium", 1,
                    "belvatix:hydrogen", 250,
                    null, 0, List.of(new String[] { "belvatix:helium_3", "250" }, new String[] { "belvatix:helium", "250" }), 20 * 10, 256 * 30),
            new Bombardment("tritium_from_deuterium", null, 0,
                    "belvatix:deuterium", 1000,
                    null, 0, List.of(new String[] { "belvatix:tritium", "400" }, new String[] { "belvatix:hydrogen", "400" }), 20 * 10, 256 * 30),
            new Bombardment("californium_from_curium", "#c:dusts/curium", 2,
                    "belvatix:helium", 2000,
                    "belvatix:californium_dust", 1, List.of(), 20 * 30, 256 * 120));

    private CyclotronBalance() {}
}
