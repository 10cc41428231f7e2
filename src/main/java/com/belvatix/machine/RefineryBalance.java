package com.belvatix.machine;

import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * Refinery tuning: each ore chain is dissolved in acid and yields a fixed set of products.
 */
public final class RefineryBalance {

    /** Ore consumed per run. */
    public static final int ORE_PER_RUN = 16;

    /** Ticks per run. */
    public static final int TICKS = 400;

    /**
     * Over TICKS (400) this comes to 49,152,000 EU a run.
     */
    public static final int EU_PER_TICK = 122880;

    /** Plasma consumed per focused run. */
    public static final int FOCUS_PLASMA = 1000;

    /**
     * Every chain gets this same acid amount, platinum-group and naquadah alike.
     */
    public static final int ACID = 4000;

    /** A product of a run: an item count, or a fluid amount in millibuckets. */
    public record Product(String id, int amount, boolean fluid) {
    }

    /** An ore and what it dissolves into. */
    public record Chain(String name, String input, String acid, int acidAmount, List<Product> products) {
    }

    /** Base yield times 1.5, rounded up. */
    public static int focused(int amount) {
        // Integer form of ceil(1.5 * amount). 16 gives 24, 5 gives 8, 1 gives 2 and 0 gives 0.
        return amount + (amount + 1) / 2;
    }

    /** One chain per platinum-group ore, plus naquadah. */
    public static List<Chain> chains() {
        // Platinum-group chains follow Materials.ALL order, and the naquadah chain is always
        // appended last.
        List<Chain> out = new ArrayList<>();
        for (TechMaterial m : Materials.ALL) {
            if (!m.platinumGroupOre()) {
                continue;
            }

            // Platinum-rich ores yield mostly platinum and palladium; the rest lean to iridium.
            boolean soluble = m.id().equals("platinum") || m.id().equals("palladium") || m.id().equals("cooperite");
            // The input is a tag reference (leading "#") to the crushed form, not an item id.
            out.add(new Chain(m.id() + "_ore", "#" + m.tag(Form.CRUSHED), "belvatix:aqua_regia", ACID,
                    soluble
                            ? List.of(dust(Materials.PLATINUM, 16), dust(Materials.PALLADIUM, 16),
                                    dust(Materials.IRIDIUM, 4), dust(Materials.RHODIUM, 2),
                                    dust(Materials.OSMIUM, 2), dust(Materials.RUTHENIUM, 1))
                            : List.of(dust(Materials.IRIDIUM, 16), dust(Materials.OSMIUM, 8),
                                    dust(Materials.RHODIUM, 8), dust(Materials.PLATINUM, 4),
                                    dust(Materials.PALLADIUM, 4), dust(Materials.RUTHENIUM, 4))));
        }
        // Naquadah dissolves in hydrofluoric acid and also yields naquadria fluid.
        out.add(new Chain("naquadah_ore", "#" + Materials.NAQUADAH.tag(Form.CRUSHED), "belvatix:hydrofluoric_acid", ACID,
                List.of(dust(Materials.NAQUADAH, 32), dust(Materials.ENRICHED_NAQUADAH, 5),
                        dust(Materials.TITANIUM, 3), new Product("belvatix:naquadria", 600, true))));
        return out;
    }

    private static Product dust(TechMaterial m, int count) {
        // Dust products are item counts, so fluid is false.
        return new Product(m.itemId(Form.DUST), count, false);
    }

    private RefineryBalance() {
    }
}
