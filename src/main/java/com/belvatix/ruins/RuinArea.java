package com.belvatix.ruins;

import java.util.ArrayList;
import java.util.List;

/**
 * The area a ruin belongs to, with the tier cap that gates its loot.
 */
public enum RuinArea {
	OVERWORLD("mv"),
	NETHER("hv"),
	END("ev"),
	MOON("ev"),
	MARS("iv"),
	ASTEROIDS("luv"),
	VENUS("luv"),
	MERCURY("luv"),
	IO("zpm"),
	EUROPA("zpm"),
	TITAN("zpm"),
	PLUTO("uv");

	public final String cap;

	RuinArea(String cap) {
		this.cap = cap;
	}

	/** The world this area is named for, when it is a planet at all. */
	public PlanetTheme planet() {
		// Matched by constant name, so OVERWORLD, NETHER and END return null.
		for (PlanetTheme theme : PlanetTheme.values()) {
			if (theme.name().equals(this.name())) {
				return theme;
			}
		}
		return null;
	}

	/**
	 * Every loot table name that belongs to this area.
	 */
	public List<String> lootTables() {
		// The order is overworld tables, planet cache and vault, kind tables, then room tables.
		// Only room tables are checked for duplicates.
		List<String> tables = new ArrayList<>();
		if (this == OVERWORLD) {
			tables.addAll(List.of("ferrant_outpost", "ferrant_barracks", "ferrant_ore_crate",
					"ferrant_storage", "ferrant_library", "ferrant_machine_hall", "ferrant_vault"));
			for (RuinTheme theme : RuinTheme.values()) {
				tables.add(theme.lootTable());
			}
		}
		PlanetTheme planet = this.planet();
		if (planet != null) {
			tables.add(planet.cacheLoot());
			if (planet.hasVault()) {
				tables.add(planet.vaultLoot());
			}
		}
		for (RuinKind kind : RuinKind.values()) {
			if (kind.area() == this) {
				tables.add(kind.lootTable());
			}
		}
		// Room loot tables of this area, without duplicates.
		for (RuinRoom room : RuinRoom.values()) {
			if (room.site.area == this && room.loot != null && !tables.contains(room.loot)) {
				tables.add(room.loot);
			}
		}
		return tables;
	}
}
