package com.belvatix.matter;

import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

/** Admin-set limits of the Matter Manipulator, in server scope. */
public final class MatterSettings {
	/** Written as belvatix-matter-manipulator.toml. */
	private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "matter_manipulator", Scope.SERVER)
			.fileName("belvatix-matter-manipulator.toml")
			.header("Techy Techy's Matter Shaper: copies a region and builds it again elsewhere from the player's own blocks.")
			.section("matter_manipulator", "How much it copies and how fast it builds.");

	/** Master switch: when off the Matter Manipulator does nothing. */
	public static final Setting<Boolean> ENABLED = BUILDER
			.comment("Whether players may use it at all.")
			.bool("enabled", true);

	/** Longest allowed side of a copy region. */
	public static final Setting<Integer> MAX_SIZE = BUILDER
			.comment("The longest side of a region it copies (and of a machine-settings region), in blocks.")
			.integer("maxSize", 16, 1, 32);

	/** How many blocks the whole server places per tick while pasting; everyone's pastes share it. */
	public static final Setting<Integer> BLOCKS_PER_TICK = BUILDER
			.comment("The most blocks placed in one server tick, all players together; bigger pastes carry on over the next ticks.")
			.integer("blocksPerTick", 32, 1, 512);

	/** FU each placed block drains from the manipulator's charge. */
	public static final Setting<Integer> EU_PER_BLOCK = BUILDER
			.comment("FU each placed block (or each machine given settings) takes from its charge.")
			.integer("euPerBlock", 512, 0, 100_000);

	/** The config file, built once the section is closed. */
	public static final SettingsFile SETTINGS = BUILDER.endSection().build();

	/** Registers the settings file unless one with the same id is already registered. */
	public static void register() {
		// Calling this more than once is harmless: the lookup by id means the file is registered
		// only while no file with that id exists.
		if (Settings.file(SETTINGS.id()) == null) Settings.register(SETTINGS);
	}

	/**
	 * Holds only static settings and is never instantiated.
	 */
	private MatterSettings() {}
}
