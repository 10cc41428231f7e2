package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;

/**
 * The eras of the Ferrants' ruins: each names the area its ruins stand in, the tier range it spans,
 * what it built and what it led to.
 */
public enum FerrantEra {

	/** The first age on the surface: outposts, roads, rails, the first deepworks. */
	OVERWORLD_FIRST("The first roads", RuinArea.OVERWORLD, VoltageTier.ULV, VoltageTier.MV,
			"Camps, workshops, coke works, windmills, mine heads and rail depots along the roads;"
					+ " the outposts and the deepworks",
			"Steel, then the first electric motors. The blast furnace wanted more heat than the"
					+ " surface would give, so they went through the portal."),
	/** The Nether works: the foundry on the basalt. */
	NETHER("The heat", RuinArea.NETHER, VoltageTier.MV, VoltageTier.HV,
			"The foundry on the basalt, lava pumping stations, basalt quarries and nether-ore"
					+ " refineries",
			"Aluminium plate and ferrochrome coils from the foundry; blaze powder and pearls"
					+ " opened the way to the End."),
	/** The End islands. */
	END("The crossing", RuinArea.END, VoltageTier.HV, VoltageTier.EV,
			"Star relays, void laboratories, crystal arrays and supply depots on the outer islands",
			"Titanium and the first superior circuits. From the islands they saw that the way on"
					+ " was the sky, not another portal."),
	/** The return to the surface: rocket yards and factory halls. */
	OVERWORLD_RETURN("The launch grounds", RuinArea.OVERWORLD, VoltageTier.EV, VoltageTier.IV,
			"Rocket yards and factory halls, back home; everything worth lifting went up with"
					+ " the last launch",
			"The first rocket, built of everything the three worlds had taught them: the Moon."),

	// The offworld eras.
	/** The Moon: ilmenite, titanium and tungsten. */
	MOON("The first crossing", RuinArea.MOON, VoltageTier.EV, VoltageTier.IV,
			"The first lander, habitats, a strip mine for ilmenite and an observatory turned"
					+ " back towards home",
			"Titanium ore in the grey plains and tungsten for the first tungsten steel:"
					+ " enough for a rocket to reach Mars."),
	/** Mars: uranium and the first veltrium. */
	MARS("The red plains", RuinArea.MARS, VoltageTier.EV, VoltageTier.IV,
			"A research dome, a landing field, a hematite mine and a reactor laboratory",
			"Uranium for the reactors and the first veltrium; the belt promised metal that did"
					+ " not have to be dug."),
	/** The belt: platinum, nickel and iridium in quantity. */
	ASTEROIDS("The belt", RuinArea.ASTEROIDS, VoltageTier.IV, VoltageTier.LuV,
			"A tether over a pit, a habitat anchored to the rock, a nickel smelter and an assay"
					+ " laboratory",
			"Platinum, nickel and iridium in quantity: the metals of the AV hulls."),
	/** Venus: sulfur, acid and tested hull plate. */
	VENUS("The furnace world", RuinArea.VENUS, VoltageTier.IV, VoltageTier.LuV,
			"A bunker in the rock, a shelter, an acid works and a test laboratory where hull"
					+ " plate went to fail",
			"Sulfur and acid in seas, and plate that lasts anywhere because it lasted here."),
	/** Mercury: tungsten melted by the sun.  */
	MERCURY("The sun's doorstep", RuinArea.MERCURY, VoltageTier.IV, VoltageTier.LuV,
			"The mirror array, a shade camp, a solar foundry and a charge laboratory",
			"Tungsten melted by sunlight and the charge banks the far ships would carry."),
	/** Io: tantalum for the long ships.  */
	IO("The fire moon", RuinArea.IO, VoltageTier.LuV, VoltageTier.ZPM,
			"A watch station over a complex in the rock, a camp, a sulfur works and a"
					+ " tantalum laboratory",
			"Tantalum for the circuits of the long ships."),
	/** Europa: lithium and beryllium from the ice.  */
	EUROPA("The ice moon", RuinArea.EUROPA, VoltageTier.LuV, VoltageTier.ZPM,
			"The cryolab over its complex, a camp, the great ice drill and a listening post",
			"Lithium and beryllium from the ice, and a sound in the ocean they wrote down only"
					+ " on sealed pages."),
	/** Titan: fuel in seas, the edge of charted space.  */
	TITAN("The fuel moon", RuinArea.TITAN, VoltageTier.LuV, VoltageTier.ZPM,
			"A refinery over its complex, a camp, a methane refinery on the shore and a fuel"
					+ " laboratory",
			"Fuel in seas for the tankers, and the charts of the edge the lost tankers sent back."),
	/** Pluto: veltrium in the deep, past the charted map.  */
	PLUTO("The last light", RuinArea.PLUTO, VoltageTier.ZPM, VoltageTier.UV,
			"The beacon over the deepest complex, a camp, the veltrium works and the deep array",
			"Veltrium enough for the long ships that went on past the charted worlds, to Eris."
					+ " They left the doors open.");

	/**
	 * The era's short name, such as "The first roads". of(PlanetTheme) matches the enum constant
	 * name, not this title.
	 */
	public final String title;
	/** The area its ruins stand in. */
	public final RuinArea area;
	/** The tier the era opens at. */
	public final VoltageTier from;
	/** The tier the era reaches. */
	public final VoltageTier to;
	/** What the era built. */
	public final String built;
	/** What the era led to. */
	public final String next;

	/**
	 * Arguments run title, area, from, to, built, next. They are stored as given, so nothing here
	 * checks that from comes no later than to.
	 */
	FerrantEra(String title, RuinArea area, VoltageTier from, VoltageTier to,
			String built, String next) {
		this.title = title;
		this.area = area;
		this.from = from;
		this.to = to;
		this.built = built;
		this.next = next;
	}

	/**
	 * The given tier, capped by the era's own top tier and by its area's cap.
	 */
	public VoltageTier shown(VoltageTier tier) {
		// Throws IllegalStateException when the area's cap string names no tier, so every call to
		// shown fails for such an area.
		final VoltageTier cap = cap();
		// Tiers are compared by declaration order, so this is the lower of the era's top and the
		// area cap. For NETHER, to is HV, and an area cap of "MV" makes the top MV.
		final VoltageTier top = to.ordinal() < cap.ordinal() ? to : cap;
		// A tier below the top passes through unchanged, and any other is cut down to the top.
		// With a top of MV, LV stays LV and EV becomes MV.
		return tier.ordinal() < top.ordinal() ? tier : top;
	}

	/** The tier named by the area's cap. */
	public VoltageTier cap() {
		// Matching ignores case, so a cap of "hv" or "HV" both find HV. The first tier in
		// declaration order whose name matches wins.
		for (final VoltageTier tier : VoltageTier.values()) {
			if (tier.name().equalsIgnoreCase(area.cap)) {
				return tier;
			}
		}
		// There is no fallback tier, so a cap that names nothing fails every lookup that reaches
		// here.
		throw new IllegalStateException("No tier " + area.cap);
	}

	/** The era with the same name as the planet theme, or null when there is none. */
	public static FerrantEra of(final PlanetTheme theme) {
		// Matches exact, case-sensitive constant names, so a theme named MOON finds MOON. A theme
		// with no era of its own name yields null.
		for (final FerrantEra era : values()) {
			if (era.name().equals(theme.name())) {
				return era;
			}
		}
		return null;
	}

	/**
	 * The era of the ruin with the given structure id: by ruin kind, then by planet theme, then by
	 * named site (Nether sites to the Nether, the rest to the End); the first roads when nothing matches.
	 */
	public static FerrantEra of(final String structure) {
		// The order of the three searches matters. An id that belongs to both a ruin kind and a
		// planet theme resolves through the kind, and the first match in each search wins.
		for (final RuinKind kind : RuinKind.values()) {
			if (kind.structure.equals(structure)) {
				return kind.era;
			}
		}
		for (final PlanetTheme theme : PlanetTheme.values()) {
			if (theme.structure.equals(structure)) {
				// This is the only way this method returns null: a matching theme with no
				// same-named era.
				return of(theme);
			}
		}
		for (final RuinSite site : RuinSite.values()) {
			if (site.structure.equals(structure)) {
				// Only Nether sites go to NETHER. Every other site area, the End or not, goes to
				// END.
				return site.area == RuinArea.NETHER ? NETHER : END;
			}
		}
		// Any id that matches nothing, including an unknown or misspelt one, falls to the first
		// roads rather than failing.
		return OVERWORLD_FIRST;
	}

	/**
	 * The tier shown for the ruin with the given structure id: the ruin kind's own when it is one,
	 * otherwise its era's top tier as capped by {@link #shown(VoltageTier)}; LV when no era is found.
	 */
	public static VoltageTier tierOf(final String structure) {
		// A ruin kind's own tier is used as is and is not capped here by its era or area.
		for (final RuinKind kind : RuinKind.values()) {
			if (kind.structure.equals(structure)) {
				return kind.shown();
			}
		}
		final FerrantEra era = of(structure);
		// Null comes only from a planet theme with no same-named era. Otherwise the result is the
		// lower of the era's top tier and its area's cap.
		return era == null ? VoltageTier.LV : era.shown(era.to);
	}

	/**
	 * The display name of a tier: the steam tier reads as "Steam" rather than its voltage label.
	 */
	public static String tierName(final VoltageTier tier) {

		// Every tier other than ULV shows its own voltage label.
		return tier == VoltageTier.ULV ? "Steam" : tier.label();
	}
}
