package com.belvatix.ruins;

import java.util.Locale;

/**
 * The outer worlds' ruins, with the size and layout of each one.
 */
public enum PlanetTheme {
	/**
	 * The arguments are world, structure, rock, surface size X/Y/Z, sink, complex and rooms.
	 * Complex themes have sink 0 and 3 to 6 rooms; the others have no rooms.
	 */
	MOON("moon", "ferrant_lunar_lander", "moon", 15, 12, 15, 3, false, 0),
	MARS("mars", "ferrant_martian_dome", "mars", 19, 12, 19, 2, false, 0),
	ASTEROIDS("asteroids", "ferrant_asteroid_tether", "asteroid", 17, 16, 17, 7, false, 0),
	VENUS("venus", "ferrant_venusian_bunker", "venus", 17, 10, 17, 8, false, 0),
	MERCURY("mercury", "ferrant_mercurian_array", "mercury", 21, 9, 21, 7, false, 0),
	IO("io", "ferrant_ionian_station", "io", 13, 14, 13, 0, true, 3),
	EUROPA("europa", "ferrant_europan_cryolab", "europa", 13, 16, 13, 0, true, 4),
	TITAN("titan", "ferrant_titanian_refinery", "titan", 15, 16, 15, 0, true, 4),
	PLUTO("pluto", "ferrant_plutonian_beacon", "pluto", 13, 26, 13, 0, true, 6);

	public final String world;
	/** The structure name, also the prefix of its loot tables. */
	public final String structure;
	public final String rock;
	/** Size of the surface building. */
	public final int sizeX, sizeY, sizeZ;
	/** How far the surface building sits below the ground. */
	public final int sink;
	/** Whether this theme has an underground complex of rooms. */
	public final boolean complex;
	/** Randomised side rooms in the complex (only when complex). */
	public final int rooms;

	PlanetTheme(String world, String structure, String rock, int sizeX, int sizeY, int sizeZ, int sink,
			boolean complex, int rooms) {
		this.world = world;
		this.structure = structure;
		this.rock = rock;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.sink = sink;
		this.complex = complex;
		this.rooms = rooms;
	}

	public String serializedName() {
		return this.name().toLowerCase(Locale.ROOT);
	}

	public static PlanetTheme byName(String name) {
		// Accepts any case. An unknown name throws IllegalArgumentException from valueOf.
		return PlanetTheme.valueOf(name.toUpperCase(Locale.ROOT));
	}

	/**
	 * True for every theme except MOON and MARS, including the non-complex ones.
	 */
	public boolean hasVault() {
		return this != MOON && this != MARS;
	}

	/**
	 * For MOON this gives "ferrant_lunar_lander_cache".
	 */
	public String cacheLoot() {
		return this.structure + "_cache";
	}

	public String vaultLoot() {
		return this.structure + "_vault";
	}
}
