/*
 * Holds fixed numbers for three operations, transmute, replicate and strange matter, as energy per
 * tick, amounts and durations. It also holds sixteen input-to-output material pairs and a table
 * mapping 39 element names to integer mass numbers. Several pairs chain, such as platinum to
 * iridium to osmium and thorium to uranium to plutonium. Every material in the pairs except
 * enriched_naquadah has an entry in the mass table.
 */
package com.belvatix.machine;

import java.util.List;
import java.util.Map;

/**
 * Transmutation tuning constants.
 */
public final class TransmutationBalance {

    /**
     * This is sixteen times RefineryBalance.EU_PER_TICK (16 × 122880). Over a 1200-tick transmute
     * run the total is 2,359,296,000, which exceeds int range, so such totals need long
     * arithmetic.
     */
    public static final int EU_PER_TICK = 1966080;

    /**
     * The 1200-tick transmute run is twice as long as REPLICATE_TICKS and STRANGE_MATTER_TICKS.
     */
    public static final int TRANSMUTE_DUSTS = 16;
    public static final int TRANSMUTE_TICKS = 1200;
    public static final int TRANSMUTE_STRANGE_MATTER = 250;

    public static final int REPLICATE_UU_PER_MASS = 8;
    public static final int REPLICATE_TICKS = 600;

    /**
     * Values for the strange-matter operation: two input amounts, one output amount and its
     * duration in ticks.
     */
    public static final int STRANGE_MATTER_UU = 1000;
    public static final int STRANGE_MATTER_NAQUADRIA = 250;
    public static final int STRANGE_MATTER_OUT = 1000;
    public static final int STRANGE_MATTER_TICKS = 600;

    /** {in, out} material pairs. */
    public static final List<String[]> TRANSMUTATIONS = List.of(
            new String[]{"lead", "bismuth"},
            new String[]{"gold", "platinum"},
            new String[]{"platinum", "iridium"},
            new String[]{"iridium", "osmium"},
            new String[]{"silver", "palladium"},
            new String[]{"palladium", "rhodium"},
            new String[]{"rhodium", "ruthenium"},
            new String[]{"tungsten", "tantalum"},
            new String[]{"zinc", "gallium"},
            new String[]{"tin", "indium"},
            new String[]{"samarium", "europium"},
            new String[]{"thorium", "uranium"},
            new String[]{"uranium", "plutonium"},
            new String[]{"naquadah", "enriched_naquadah"},
            new String[]{"nickel", "cobalt"},
            new String[]{"titanium", "vanadium"}
    );

    /** Element → mass number. */
    public static final Map<String, Integer> ELEMENTS = Map.ofEntries(
            Map.entry("lithium", 7), Map.entry("beryllium", 9), Map.entry("magnesium", 24),
            Map.entry("aluminium", 27), Map.entry("titanium", 48), Map.entry("vanadium", 51),
            Map.entry("chrome", 52), Map.entry("manganese", 55), Map.entry("iron", 56),
            Map.entry("cobalt", 59), Map.entry("nickel", 59), Map.entry("copper", 64),
            Map.entry("zinc", 65), Map.entry("gallium", 70), Map.entry("yttrium", 89),
            Map.entry("molybdenum", 96), Map.entry("ruthenium", 101), Map.entry("rhodium", 103),
            Map.entry("palladium", 106), Map.entry("silver", 108), Map.entry("indium", 115),
            Map.entry("tin", 119), Map.entry("antimony", 122), Map.entry("lanthanum", 139),
            Map.entry("neodymium", 144), Map.entry("samarium", 150), Map.entry("europium", 152),
            Map.entry("naquadah", 174), Map.entry("tantalum", 181), Map.entry("tungsten", 184),
            Map.entry("osmium", 190), Map.entry("iridium", 192), Map.entry("platinum", 195),
            Map.entry("gold", 197), Map.entry("lead", 207), Map.entry("bismuth", 209),
            Map.entry("thorium", 232), Map.entry("uranium", 238), Map.entry("plutonium", 244)
    );

    /**
     * The constructor is private, so the class cannot be instantiated from outside; only its
     * static members are reachable.
     */
    private TransmutationBalance() {
    }
}
