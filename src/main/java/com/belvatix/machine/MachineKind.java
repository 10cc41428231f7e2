package com.belvatix.machine;

/** The steam processing machines; each has a high-pressure variant. */
public enum MachineKind {
    MACERATOR("steam_macerator", "Steam Macerator", ProcessKind.MACERATING),
    COMPRESSOR("steam_compressor", "Steam Compressor", ProcessKind.COMPRESSING),
    FORGE_HAMMER("steam_forge_hammer", "Steam Forge Hammer", ProcessKind.HAMMERING),
    FURNACE("steam_furnace", "Steam Furnace", null);

    /** The high-pressure variant's block id. */
    public String highPressureId() {
        // Derived by prefixing. For example, MACERATOR gives "high_pressure_steam_macerator" and,
        // below, "High Pressure Steam Macerator".
        return "high_pressure_" + blockId;
    }

    public String highPressureName() {
        return "High Pressure " + displayName;
    }

    public final String blockId;
    /** @nullable null for the furnace, which has no process kind of its own. */
    public final ProcessKind process;
    public final String displayName;
    /**
     * Arguments come as id, name, process, which is not the field order above.
     */
    MachineKind(String blockId, String displayName, ProcessKind process) {
        this.blockId = blockId;
        this.displayName = displayName;
        this.process = process;
    }
}
