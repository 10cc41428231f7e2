package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/** A plain electric process machine, with one block variant per voltage tier. */
public enum ElectricKind {
    MACERATOR("macerator", "Macerator", ProcessKind.MACERATING),
    COMPRESSOR("compressor", "Compressor", ProcessKind.COMPRESSING),
    ELECTRIC_FURNACE("electric_furnace", "Electric Furnace", null),
    BENDER("bender", "Bender", ProcessKind.BENDING),
    WIREMILL("wiremill", "Wiremill", ProcessKind.WIREMILLING),
    FORGE_HAMMER("forge_hammer", "Forge Hammer", ProcessKind.HAMMERING);

    /** {@code null} for the electric furnace, which has no process kind. */
    public final @Nullable ProcessKind process;
    public final String id;
    public final String displayName;

    ElectricKind(String id, String displayName, @Nullable ProcessKind process) {
        this.id = id;
        this.displayName = displayName;
        this.process = process;
    }

    public String blockId(VoltageTier tier) {
        // Locale.ROOT keeps lowercasing independent of the system locale. For example, LuV gives
        // "luv_macerator".
        return tier.name().toLowerCase(Locale.ROOT) + "_" + id;
    }

    public String displayName(VoltageTier tier) {
        // This uses the tier's enum name unchanged, so the result keeps its case, e.g. "LuV
        // Macerator".
        return tier.name() + " " + displayName;
    }
}
