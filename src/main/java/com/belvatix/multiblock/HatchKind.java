package com.belvatix.multiblock;

import java.util.Locale;

/** The generic multiblock hatches. Tiered kinds name their block {@code <tier>_<id>}. */
public enum HatchKind {
    /**
     * Each id forms a block id, so renaming one changes that block's id.
     */
    INPUT_BUS("input_bus", "Input Bus", false),
    OUTPUT_BUS("output_bus", "Output Bus", false),
    INPUT_HATCH("input_hatch", "Input Hatch", false),
    OUTPUT_HATCH("output_hatch", "Output Hatch", false),
    /**
     * Only the energy and dynamo hatches are tiered.
     */
    ENERGY_HATCH("energy_hatch", "Energy Hatch", true),
    DYNAMO_HATCH("dynamo_hatch", "Dynamo Hatch", true),
    MUFFLER_HATCH("muffler_hatch", "Muffler Hatch", false),
    COMBINED_INPUT_HATCH("combined_input_hatch", "Combined Input Hatch", false),
    FOUR_TANK_INPUT_HATCH("four_tank_input_hatch", "Four-Tank Input Hatch", false),
    NINE_TANK_INPUT_HATCH("nine_tank_input_hatch", "Nine-Tank Input Hatch", false),
    FOUR_TANK_OUTPUT_HATCH("four_tank_output_hatch", "Four-Tank Output Hatch", false),
    NINE_TANK_OUTPUT_HATCH("nine_tank_output_hatch", "Nine-Tank Output Hatch", false),
    PARALLEL_CONTROL_HATCH("parallel_control_hatch", "Parallel Control Hatch", false),
    STEAM_INPUT_BUS("steam_input_bus", "Steam Input Bus", false),
    STEAM_OUTPUT_BUS("steam_output_bus", "Steam Output Bus", false),
    STEAM_HATCH("steam_hatch", "Steam Hatch", false),
    RESERVOIR_HATCH("reservoir_hatch", "Reservoir Hatch", false),
    DATA_ACCESS_HATCH("data_access_hatch", "Data Access Hatch", false);

    public final String id;
    public final String displayName;
    /** Tiered kinds get a tier prefix in their block id and on their name. */
    public final boolean tiered;

    /** The bus and hatch kinds that take a controller's products. */
    public boolean isOutput() {
        // A new output kind must be added here, or it won't count as taking products.
        return this == OUTPUT_BUS || this == OUTPUT_HATCH || this == STEAM_OUTPUT_BUS
                || this == FOUR_TANK_OUTPUT_HATCH || this == NINE_TANK_OUTPUT_HATCH;
    }

    HatchKind(String id, String displayName, boolean tiered) {
        this.id = id;
        this.displayName = displayName;
        this.tiered = tiered;
    }

    /** Block id for this kind at a given tier. Untiered = the bare id. */
    public String blockId(String tierName) {
        // ROOT locale keeps lowercasing independent of the default locale. Tier "LV" gives
        // "lv_energy_hatch", and an untiered kind ignores the tier.
        return tiered ? tierName.toLowerCase(Locale.ROOT) + "_" + id : id;
    }

    public String displayName(String tierName) {
        // The display name keeps the tier's case: "LV Energy Hatch".
        return tiered ? tierName + " " + displayName : displayName;
    }
}
