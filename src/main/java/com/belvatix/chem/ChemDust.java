/*
 * Lists the refining dusts as constants, each carrying an id, a display name, a colour and a hint
 * line; the enum only stores these values and has no behaviour of its own.
 */
package com.belvatix.chem;

public enum ChemDust {
    /**
     * The first six constants follow the platinum-group chain their hints name: ammonium chloride
     * precipitates the chloroplatinate, and the undissolved residue leads on through
     * iridium-osmium residue to iridium chloride.
     */
    AMMONIUM_CHLORIDE("ammonium_chloride", "Ammonium Chloride", 0xF2F2F2,
            "Ammonia and hydrochloric acid; precipitates platinum from its solution"),
    PLATINUM_GROUP_RESIDUE("platinum_group_residue", "Platinum Group Residue", 0x5A4E3A,
            "What aqua regia leaves undissolved: rhodium, iridium, osmium and ruthenium"),
    AMMONIUM_CHLOROPLATINATE("ammonium_chloroplatinate", "Ammonium Chloroplatinate", 0xE8D060,
            "Platinum's yellow salt; hydrogen reduces it to platinum dust"),
    PALLADIUM_SALT("palladium_salt", "Palladium Salt", 0xC8B8A0,
            "Palladium precipitated with ammonia; hydrogen reduces it to palladium dust"),
    IRIDIUM_OSMIUM_RESIDUE("iridium_osmium_residue", "Iridium-Osmium Residue", 0x2E3448,
            "The residue after the rhodium is leached out"),
    IRIDIUM_CHLORIDE("iridium_chloride", "Iridium Chloride", 0x6A7A5A,
            "Hydrogen reduces it to iridium dust"),
    RARE_EARTH_HYDROXIDE("rare_earth_hydroxide", "Rare Earth Hydroxide", 0xA8A890,
            "Precipitated from monazite's sulfate solution; hydrochloric acid takes it on"),
    /**
     * The last three constants belong to the naquadah line, from the tailings hydrofluoric acid
     * leaves to the concentrate and enriched sulfate that hydrogen reduces.
     */
    NAQUADAH_TAILINGS("naquadah_tailings", "Naquadah Tailings", 0x404838,
            "What hydrofluoric acid leaves of naquadah ore; a Centrifuge spins out osmium and titanium"),
    NAQUADAH_CONCENTRATE("naquadah_concentrate", "Naquadah Concentrate", 0x3C6A34,
            "Hydrogen reduces it to naquadah dust and gives the hydrofluoric acid back"),
    ENRICHED_NAQUADAH_SULFATE("enriched_naquadah_sulfate", "Enriched Naquadah Sulfate", 0x7AA058,
            "Hydrogen reduces it to enriched naquadah dust");

    public final String id;
    public final String displayName;
    /**
     * Colour as a 0xRRGGBB value with no alpha byte.
     */
    public final int color;
    public final String hint;

    ChemDust(String id, String displayName, int color, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.hint = hint;
    }
}
