/*
 * Lists chemistry products, crystal boules, wafers and fibre goods as constants with an id,
 * display name, colour, drawn flag and hint, and each constructor call only copies its arguments
 * into final fields. The hints link the entries into chains, such as a boule cut into its wafer
 * and aramid fibre woven into aramid weave.
 */
package com.belvatix.chem;

/**
 * Chemistry products, boules and wafers.
 */
public enum ChemistryItem {
    /**
     * Each id becomes an item registry name in the belvatix namespace through ChemistryItems. It
     * must be unique across every register in that namespace.
     */
    ZINC_LEACH_RESIDUE("zinc_leach_residue", "Zinc Leach Residue", 0x8A8060, false,
            "What sulfuric acid leaves of sphalerite; a Centrifuge spins out gallium, germanium and indium"),
    COPPER_ANODE_SLIME("copper_anode_slime", "Copper Anode Slime", 0x4A4038, false,
            "Settles under copper as it is electrolysed; roast it with oxygen for selenium, tellurium and silver"),
    TEREPHTHALIC_ACID("terephthalic_acid", "Terephthalic Acid", 0xF0F0E8, false,
            "Toluene oxidised over cobalt; spun with phenylenediamine into aramid fibre"),
    ISOPHTHALIC_ACID("isophthalic_acid", "Isophthalic Acid", 0xE8ECF0, false,
            "Toluene oxidised over manganese; esterified with phenol for polybenzimidazole"),
    /**
     * Each boule and its wafer share one colour: 0x4A4E6A here and 0x5A3A5A for indium phosphide.
     */
    GALLIUM_ARSENIDE_BOULE("gallium_arsenide_boule", "Gallium Arsenide Boule", 0x4A4E6A, true,
            "A single crystal of gallium arsenide; a Cutter slices it into 16 wafers"),
    GALLIUM_ARSENIDE_WAFER("gallium_arsenide_wafer", "Gallium Arsenide Wafer", 0x4A4E6A, true,
            "Engraves into 3 chip wafers of the power, memory, logic and optical chips where silicon gives 1"),
    INDIUM_PHOSPHIDE_BOULE("indium_phosphide_boule", "Indium Phosphide Boule", 0x5A3A5A, true,
            "A single crystal of indium phosphide; a Cutter slices it into 16 wafers"),
    INDIUM_PHOSPHIDE_WAFER("indium_phosphide_wafer", "Indium Phosphide Wafer", 0x5A3A5A, true,
            "The light-emitting wafer: engraves into 8 Optical Transceiver wafers"),
    POLYURETHANE_FOAM("polyurethane_foam", "Polyurethane Foam", 0xE8D080, true,
            "Rigid foam that keeps the cold in; insulates Cryogenic Casings"),
    ARAMID_FIBRE("aramid_fibre", "Aramid Fibre", 0xE8C040, true,
            "Fibre five times as strong as steel for its weight; an Assembler weaves 6 into Aramid Weave"),
    ARAMID_WEAVE("aramid_weave", "Aramid Weave", 0xD8B030, true,
            "Tough woven cloth: lines Hazmat and Pressure Suits in place of rubber and titanium");

    public final String id;
    public final String displayName;
    public final int color;
    /**
     * False for the four chemistry products listed first, and true for every boule, wafer, foam
     * and aramid constant.
     */
    public final boolean drawn;
    /**
     * Counts inside a hint, such as 16 wafers per boule, are plain text, and nothing in this enum
     * ties them to a recipe.
     */
    public final String hint;

    ChemistryItem(String id, String displayName, int color, boolean drawn, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.drawn = drawn;
        this.hint = hint;
    }
}
