package com.belvatix.nature;

import com.belvatix.material.OreVein;

import java.util.Set;

/** Which flower a vein's ore raises above ground.  Copper, iron, gold and silver, tin/zinc/lead, and the
 *  rare metals each get their own, so a glance at the meadow tells a prospector roughly what's underneath. */
public enum IndicatorFlower {
    /** Copper. */
    VERDIGRIS_BELL("verdigris_bell", "Verdigris Bell", "cyan", "copper",
            Set.of("copper", "chalcopyrite", "malachite", "tetrahedrite", "bornite", "chalcocite")),

    /** Iron. */
    RUSTBLOOM("rustbloom", "Rustbloom", "orange", "iron", Set.of(
            "iron", "magnetite", "vanadium_magnetite", "hematite", "goethite", "brown_limonite",
            "yellow_limonite", "banded_iron", "chromite", "pyrite")),

    /** Gold and silver. */
    GILT_CROWN("gilt_crown", "Gilt Crown", "yellow", "gold and silver", Set.of("gold", "silver")),

    /** Tin, zinc and lead. */
    PEWTER_THISTLE("pewter_thistle", "Pewter Thistle", "light_gray", "tin, zinc and lead",
            Set.of("tin", "cassiterite", "sphalerite", "galena", "lead", "stibnite")),

    /** The rare metals: uranium, thorium, the platinum group, tungsten, molybdenum, nickel and cobalt. */
    GHOSTPETAL("ghostpetal", "Ghostpetal", "purple",
            "rare metals (uranium, thorium, platinum, tungsten, molybdenum, nickel and cobalt)", Set.of(
            "uraninite", "pitchblende", "uranium", "thorium", "monazite", "bastnasite", "cooperite", "platinum",
            "palladium", "scheelite", "tungstate", "tungsten", "molybdenite", "wulfenite", "powellite",
            "molybdenum", "cobaltite", "pentlandite", "garnierite", "nickel", "neodymium", "tantalite"));

    public final String id;
    public final String displayName;
    public final String dye;
    public final String family;
    /** Material ids that raise this flower. */
    public final Set<String> materials;

    /**
     * Ordinals index the flowers list of IndicatorFlowersFeature. Reordering or inserting
     * constants changes which block each flower places.
     */
    IndicatorFlower(String id, String displayName, String dye, String family, Set<String> materials) {
        this.id = id;
        this.displayName = displayName;
        this.dye = dye;
        this.family = family;
        this.materials = materials;
    }

    /** The flower a material calls for, or null. */
    public static IndicatorFlower forMaterial(String materialId) {
        // Declaration order decides: a material listed in two sets resolves to the earlier
        // constant. materialId must not be null, because Set.of sets throw on contains(null).
        for (IndicatorFlower flower : values()) if (flower.materials.contains(materialId)) return flower;
        return null;
    }

    /** The flower a vein raises — decided by the vein's primary; otherwise the secondary; or null. */
    public static IndicatorFlower forVein(OreVein vein) {
        // The primary wins even when the secondary names a different flower. The secondary is
        // consulted only when the primary has no flower.
        IndicatorFlower flower = forMaterial(vein.primary);
        return flower != null ? flower : forMaterial(vein.secondary);
    }
}
