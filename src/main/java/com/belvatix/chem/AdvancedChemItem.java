package com.belvatix.chem;

/**
 * Items of the advanced chemistry lines and the pellets that run the
 * Radioisotope Generator.
 */
public enum AdvancedChemItem {
    /**
     * Each id becomes an item registry name in the belvatix namespace through AdvancedChemItems.
     * It must therefore be unique there and use only lowercase letters, digits and underscores.
     */
    GRAPHENE_SHEET("graphene_sheet", "Graphene Sheet", 0x40464E, true, 0,
            "Carbon one atom thick, grown from methane on copper foil: graphene capacitors"),
    CARBON_NANOTUBES("carbon_nanotubes", "Carbon Nanotubes", 0x28282E, false, 0,
            "Ethylene grown into tubes over cobalt; a Wiremill spins 2 into Carbon Nanotube Yarn"),
    CARBON_NANOTUBE_YARN("carbon_nanotube_yarn", "Carbon Nanotube Yarn", 0x34363E, true, 0,
            "Stronger than steel and a fine conductor: Nano CPU chips two at a time, nanotube transistors, braided high-voltage cable"),
    DURENE("durene", "Durene", 0xF0EEE2, false, 0,
            "Toluene methylated over zeolite; oxygen over vanadium makes it pyromellitic dianhydride"),
    PYROMELLITIC_DIANHYDRIDE("pyromellitic_dianhydride", "Pyromellitic Dianhydride", 0xF2EAC8, false, 0,
            "With oxydianiline it makes polyamic acid, which a Fluid Heater cures into polyimide"),
    MULTILAYER_MIRROR("multilayer_mirror", "Multilayer Mirror", 0xB8C0D8, true, 0,
            "Forty pairs of molybdenum and silicon layers that reflect extreme ultraviolet; the EUV Lithography Scanner keeps it"),
    /**
     * The id differs from the constant's name, so look the item up by the constant, not by a name
     * built from it.
     */
    AMERICIUM_PELLET("americium_isotope_pellet", "Americium Isotope Pellet", 0xC8A878, true, 2,
            "A slow, steady heat source for the Radioisotope Generator"),
    CURIUM_PELLET("curium_isotope_pellet", "Curium Isotope Pellet", 0xB0A8C8, true, 3,
            "A fierce, short-lived heat source for the Radioisotope Generator");

    public final String id;
    public final String displayName;
    public final int color;
    public final boolean drawn;
    /** Radiation level the item carries; 0 for none. */
    public final int radiation;
    public final String hint;

    AdvancedChemItem(String id, String displayName, int color, boolean drawn, int radiation, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.drawn = drawn;
        this.radiation = radiation;
        this.hint = hint;
    }
}
