package com.belvatix.compat;

import com.belvatix.BelvaTix;

import net.neoforged.fml.ModList;

/**
 * Create integration. Soft dependency only: when Create is installed this logs that its rotation cannot be read
 * yet; otherwise it does nothing.
 */
public final class CreateBridge {

    public static final String MOD_ID = "create";

    /** A no-op unless Create is installed. */
    static void setup() {
        // Without Create the method returns before logging anything.
        if (!ModList.get().isLoaded(MOD_ID)) return;
        BelvaTix.LOGGER.info("Create is installed: the Torque Coupler cannot read Create's rotation yet "
                + "(no Create build for this Minecraft version was available to link against); "
                + "other mods can still supply rotation through belvatix:rotation_source");
    }

    private CreateBridge() {}
}
