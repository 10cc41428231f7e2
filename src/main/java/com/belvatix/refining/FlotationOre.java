package com.belvatix.refining;

/**
 * The ores that are milled and then floated into a concentrate, each tagged with its family.
 */
public enum FlotationOre {
    PLATINUM("platinum", Family.PLATINUM_GROUP),
    PALLADIUM("palladium", Family.PLATINUM_GROUP),
    COOPERITE("cooperite", Family.PLATINUM_GROUP),
    IRIDIUM("iridium", Family.PLATINUM_GROUP),
    OSMIUM("osmium", Family.PLATINUM_GROUP),
    MONAZITE("monazite", Family.RARE_EARTH),
    BASTNASITE("bastnasite", Family.RARE_EARTH),
    NAQUADAH("naquadah", Family.NAQUADAH);

    public enum Family { PLATINUM_GROUP, RARE_EARTH, NAQUADAH }

    public final String material;
    public final Family family;

    FlotationOre(String material, Family family) {
        this.material = material;
        this.family = family;
    }

    /** Id of the milled ore. */
    public String milledId() {
        // For example, PLATINUM gives "milled_platinum_ore"; material is used as given, so it must
        // already be in id form.
        return "milled_" + material + "_ore";
    }

    /** Id of the flotation concentrate. */
    public String concentrateId() {
        // For example, MONAZITE gives "monazite_flotation_concentrate".
        return material + "_flotation_concentrate";
    }
}
