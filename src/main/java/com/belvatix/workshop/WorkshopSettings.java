package com.belvatix.workshop;

import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingTypes;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

import java.util.List;

/**
 * The server-side settings of the workshop machines; so far the Backfiller's.
 */
public final class WorkshopSettings {
	private WorkshopSettings() {
	}

	private static final SettingsFile.Builder BUILDER =
			SettingsFile.builder("belvatix", "workshop", Scope.SERVER)
					.fileName("belvatix-workshop.toml")
					.header("Techy Techy workshop machines.")
					.section("backfiller", "The Backfiller: fills the mined-out hole below it.");

	/* How far out from its own column it fills (0 = only the column under it; 2 = a 5 x 5 square).
	 * Without an owner online to answer for it, it always keeps to its own column.  */
	public static final Setting<Integer> BACKFILLER_RADIUS = BUILDER
			.comment("How far out from its own column it fills (0 = only the column under it; 2 = a 5 x 5 square).",
					"Without an owner online to answer for it, it always keeps to its own column.")
			.integer("radius", 2, 0, 8);

	/** How many blocks down it looks for a hole. */
	public static final Setting<Integer> BACKFILLER_DEPTH = BUILDER
			.comment("How many blocks down it looks for a hole.")
			.integer("depth", 128, 8, 512);

	/** More blocks it will pour, by id (e.g. "minecraft:gravel"), on top of the item tag belvatix:backfill (the concretes, stone, cobblestone and dirt). */
	public static final Setting<List<String>> BACKFILLER_EXTRA_BLOCKS = BUILDER
			.comment("More blocks it will pour, by id (e.g. \"minecraft:gravel\"), on top of the item tag belvatix:backfill (the concretes,",
					"stone, cobblestone and dirt).")
			.list("extraBlocks", SettingTypes.ID, List.of());

	/**
	 * This must stay the last field. Each setting above is added to BUILDER during static
	 * initialisation, so one declared after this line would be left out of the file. Radius 0 to 8
	 * gives squares from 1 x 1 to 17 x 17, and depth runs from 8 to 512.
	 */
	public static final SettingsFile SETTINGS = BUILDER.endSection().build();

	/** Registers the file, unless it is registered already. */
	public static void register() {
		// This guards against a second registration when register() is called again.
		if (Settings.file(SETTINGS.id()) == null) {
			Settings.register(SETTINGS);
		}
	}
}
