package com.belvatix.machine;

/**
 * Wafer and chip families. Each family is engraved with its lens onto a wafer of at
 * least {@link #minGrade}, giving {@link #waferId()} and then {@link #chipId()}.
 */
public enum ChipFamily {

    /**
     * The five power families step up by four times each: 30, 120, 480, 1920 and 7680 EU per tick.
     */
    ULTRA_LOW_POWER("ultra_low_power", "Ultra-Low-Power", "lapis", WaferGrade.SILICON, 30, 0x3A5AC8,
            "Regulates EV transformers and power ports"),
    LOW_POWER("low_power", "Low-Power", "topaz", WaferGrade.SILICON, 120, 0xE0A040,
            "Regulates IV transformers and power ports, and the first fusion reactor"),
    POWER("power", "Power", "apatite", WaferGrade.PHOSPHORUS, 480, 0x40A0C0,
            "Regulates LuV transformers, power ports and the Mk II fusion reactor"),
    HIGH_POWER("high_power", "High-Power", "monazite", WaferGrade.NAQUADAH, 1920, 0xC04040,
            "Regulates ZPM to UHV transformers, power ports and the Mk III and IV fusion reactors"),
    ULTRA_HIGH_POWER("ultra_high_power", "Ultra-High-Power", "sodalite", WaferGrade.STELLARITE, 7680, 0x6040E0,
            "Regulates the transformers, hulls and power ports above UHV"),

    // Chips used in circuits.
    NOR_MEMORY("nor_memory", "NOR Memory", "olivine", WaferGrade.SILICON, 120, 0x60C050,
            "Memory you can run code from; for circuits"),
    /**
     * The chip ids of ASIC, NOR_MEMORY, SOC, ADVANCED_SOC, HIGHLY_ADVANCED_SOC and
     * OPTICAL_TRANSCEIVER appear as literal strings in CircuitFamily, e.g. "asic_chip", so
     * renaming an id here breaks those recipes.
     */
    ASIC("asic", "ASIC", "quartz", WaferGrade.SILICON, 120, 0xD8D0C8,
            "A chip built for one job; for circuits"),
    SOC("soc", "System-on-Chip", "yellow_garnet", WaferGrade.PHOSPHORUS, 480, 0xE0C840,
            "A whole computer on one chip; for circuits"),
    ADVANCED_SOC("advanced_soc", "Advanced System-on-Chip", "red_garnet", WaferGrade.NAQUADAH, 1920, 0xE05060,
            "For advanced circuits"),
    HIGHLY_ADVANCED_SOC("highly_advanced_soc", "Highly Advanced System-on-Chip", "quartzite", WaferGrade.STELLARITE, 7680, 0xF0F0FF,
            "For the circuits above UHV"),

    OPTICAL_TRANSCEIVER("optical_transceiver", "Optical Transceiver", "lazurite", WaferGrade.PHOSPHORUS, 480, 0x2040A0,
            "Turns signals into light; for optical cable and compute modules");

    public final String id;
    public final String displayName;

    /** The lens used to engrave this family's wafer. */
    public final String lens;
    public final WaferGrade minGrade;
    public final int euPerTick;
    public final int color;

    /** Short description of what the family is used for. */
    public final String hint;

    ChipFamily(String id, String displayName, String lens, WaferGrade minGrade, int euPerTick, int color,
            String hint) {
        this.id = id;
        this.displayName = displayName;
        this.lens = lens;
        this.minGrade = minGrade;
        this.euPerTick = euPerTick;
        this.color = color;
        this.hint = hint;
    }

    /**
     * The wafer id is the family id plus "_wafer", e.g. "power_wafer".
     */
    public String waferId() {
        return id + "_wafer";
    }

    public String chipId() {
        return id + "_chip";
    }

    /** The display name with " Chip" appended, unless it already ends in "Chip". */
    public String chipName() {
        // The check is case-sensitive, so "System-on-Chip" is kept as it is while "Power" becomes
        // "Power Chip".
        return displayName.endsWith("Chip") ? displayName : displayName + " Chip";
    }
}
