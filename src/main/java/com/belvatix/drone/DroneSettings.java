package com.belvatix.drone;

import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

/**
 * Server settings for the Drone Hangar: how far it reaches, how many machines it links, how often it
 * sweeps and what one repair costs.
 */
public final class DroneSettings {
    private DroneSettings() {}

    /**
     * BUILDER must be declared above the settings, because static fields initialise in source
     * order. Each setting reads as default, minimum, maximum. A sweep every 100 ticks is every 5
     * seconds at 20 ticks a second, and a repair cost of 0 makes repairs free.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "drones", Scope.SERVER)
            .fileName("belvatix-drones.toml")
            .header("Techy Techy's Drone Hangar: remote status, switching and maintenance for linked multiblocks.")
            .section("drone_centre", "What one Drone Hangar may reach and what its drones cost.");

    /** How far from the hangar a linked machine may be, in blocks, and in its dimension. */
    public static final Setting<Integer> RADIUS = BUILDER
            .comment("How far from the Drone Hangar a linked machine may be, in blocks (same dimension only).")
            .integer("radius", 64, 8, 256);

    /** How many machines one hangar keeps linked. */
    public static final Setting<Integer> MAX_LINKS = BUILDER
            .comment("The most machines one Drone Hangar keeps linked.")
            .integer("maxLinks", 16, 1, 64);

    /** Game ticks between sweeps of the network. */
    public static final Setting<Integer> SWEEP_TICKS = BUILDER
            .comment("How often the drones fly out to look for maintenance problems, in ticks.")
            .integer("sweepTicks", 100, 20, 1200);

    /** FU one repair costs, taken from the hangar's own energy hatches. */
    public static final Setting<Integer> EU_PER_REPAIR = BUILDER
            .comment("FU one repair costs the Drone Hangar, taken from its Power Input Ports.")
            .integer("euPerRepair", 32768, 0, 1_000_000);

    /**
     * Built after every setting has been added; a setting declared below this line would not be in
     * the file.
     */
    public static final SettingsFile SETTINGS = BUILDER.endSection().build();

    /** Registers the file unless it already is. */
    public static void register() {
        // Guards against registering the same file twice.
        if (Settings.file(SETTINGS.id()) == null) Settings.register(SETTINGS);
    }
}
