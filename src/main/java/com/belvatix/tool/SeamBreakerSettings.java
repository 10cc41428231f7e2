package com.belvatix.tool;

import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

/**
 * The Seam Breaker's settings. What one break may take at most, how many are broken a tick,
 * and what the taking costs.
 */
public final class SeamBreakerSettings {

    /**
     * Java initialises static fields top to bottom, so BUILDER must come first and SETTINGS last,
     * after every setting has been added.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "seam_breaker", Scope.SERVER)
            .fileName("belvatix-seam-breaker.toml")
            .header("Techy Techy's Seam Breaker: hold its key while breaking a block to break the blocks around it too.")
            .section("seam_breaker", "What one break may take, and what it costs.");

    public static final Setting<Boolean> ENABLED = BUILDER
            .comment("Whether players may use it at all.")
            .bool("enabled", true);

    /**
     * This is passed to plan as cap, so it counts blocks besides the origin: at the default 64,
     * one break takes up to 65.
     */
    public static final Setting<Integer> MAX_BLOCKS = BUILDER
            .comment("The most blocks one break takes besides the block broken.")
            .integer("maxBlocks", 64, 1, 256);

    /**
     * This limit is shared by all sweeps. A 64-block sweep ends within one tick at the default,
     * and takes 8 ticks at the minimum of 8.
     */
    public static final Setting<Integer> BLOCKS_PER_TICK = BUILDER
            .comment("The most blocks broken in one server tick, all players together; bigger sweeps carry on over the next ticks.")
            .integer("blocksPerTick", 64, 8, 256);

    /**
     * Bounds the Connected search: without it, mining stone underground would walk the
     * connected stone of the whole cave.
     */
    public static final Setting<Integer> SEARCH_RADIUS = BUILDER
            .comment("How far from the block broken the Connected shape looks, in blocks.")
            .integer("searchRadius", 12, 2, 32);

    /** A tunnel 1 wide and 2 high, at most {@code TUNNEL_LENGTH * 2 - 1} blocks besides the origin. */
    public static final Setting<Integer> TUNNEL_LENGTH = BUILDER
            .comment("How long the Small Tunnel shape (1 wide, 2 high) runs.")
            .integer("tunnelLength", 16, 2, 64);

    /**
     * At the default 0.025, a full 64-block sweep adds 1.6 exhaustion, which is 0.4 of a hunger
     * point.
     */
    public static final Setting<Double> EXHAUSTION = BUILDER
            .comment("Hunger exhaustion for each extra block, on top of mining's own (a full hunger point is 4.0).")
            .decimal("exhaustionPerBlock", 0.025, 0.0, 1.0);

    /** Off by default. */
    public static final Setting<Boolean> BLOCK_ENTITIES = BUILDER
            .comment("Whether blocks with a block entity (chests, machines, furnaces...) may be taken too.")
            .bool("includeBlockEntities", false);

    public static final SettingsFile SETTINGS = BUILDER.endSection().build();

    public static void register() {
        // Skips registration when a file is already known under this id, so calling register again
        // leaves the existing file in place.
        if (Settings.file(SETTINGS.id()) == null) {
            Settings.register(SETTINGS);
        }
    }

    private SeamBreakerSettings() {
    }
}
