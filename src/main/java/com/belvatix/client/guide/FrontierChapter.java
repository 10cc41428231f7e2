/*
 * Builds the frontier chapter partly from game data rather than fixed text. chapter() puts an
 * intro page first, then one page per entry of SpaceDestinations.FRONTIER in its iteration order,
 * then pages on the ruins and the Matter Transformer. world() writes each destination's page from
 * several sources: its rocket tier and gravity, the gases PlanetResources lists for its id, the
 * ore veins whose host matches its FrontierWorld, and that world's ruin sites. Icons are rocket
 * items and per-world rock blocks, read from their maps when the pages are built.
 */
package com.belvatix.client.guide;

import com.belvatix.fluid.FluidKind;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.material.Materials;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.rocket.RocketKind;
import com.belvatix.rocket.RocketRegistry;
import com.belvatix.ruins.FrontierSite;
import com.belvatix.ruins.FrontierWorld;
import com.belvatix.space.PlanetResources;
import com.belvatix.space.SpaceBlocks;
import com.belvatix.space.SpaceDestinations;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The six frontier worlds, their ruins, and what the Matter Transformer buys you beyond them. */
public final class FrontierChapter {

	/**
	 * Heading of the chapter, used again in the return below.
	 */
	public static final String TITLE = "The Frontier";

	public static GuideContent.Chapter chapter() {
		// A growable list, because the number of world pages depends on the size of
		// SpaceDestinations.FRONTIER.
		List<GuideContent.Page> pages = new ArrayList<>();
		pages.add(page(
			"Beyond the charted worlds",
			"Besides the nine worlds there are six more. Ceres, the dwarf planet of the belt, opens to a Tier 3 "
				+ "rocket; Ganymede, Callisto and Enceladus, moons of the giant planets, to Tier 4; Triton, Neptune's "
				+ "captured moon, to Tier 5.\n\nEris, the cold world far past Pluto, only a Tier 6 rocket reaches. It "
				+ "burns Metallic Hydrogen Propellant: plasma propellant with four times as much hydrogen, crushed in a "
				+ "UV Chemical Reactor.\n\nEvery one of them is airless: bring a Pressure Suit and oxygen.",
			rocket(RocketKind.TIER_6), rocket(RocketKind.TIER_5)));
		// Each world page is built here, so FrontierWorld, PlanetResources, OreVein and Materials
		// are all read when chapter() runs.
		for (SpaceDestinations.Destination d : SpaceDestinations.FRONTIER) {
			pages.add(world(d));
		}
		pages.add(page(
			"Ferrant ruins",
			"The Ferrant came to these worlds alongside their later eras, and built with what they had on arrival: "
				+ "tungsten steel on Ceres (IV, with the belt crews), fusion casing and iridium on the moons of the giants "
				+ "(LuV, beside Io, Europa and Titan), veltrium on Triton (ZPM, as Pluto was reached) and superconductor on "
				+ "Eris (UV), the last world of all.\n\nEach world keeps several kinds of ruin: the landing site, an outpost, "
				+ "the mining works over a pit cut through the world's ore, and a research station. The harder worlds hide "
				+ "a complex under a broken hall, down a shaft to its rooms and a strongroom.\n\n"
				+ "Their chests never hold more than a tier above the rocket that brought you.",
			rock("ceres"), rock("eris")));
		// Two 16s fill the two %d of one literal, while 250 and 8 each fill their own literal. The
		// controller and casing icons are read from their maps by IndustrialKind now.
		pages.add(page(
			"Matter Transformer",
			"The last sink for matter (UHV): a 5 x 5 tower 9 tall of Transmutation Casing, the controller in the "
				+ "middle of the floor's front row. Any casing can be a bus, hatch or Energy Hatch.\n\n"
				+ "Transmuting: %d dusts of an element become %d of the one beside it ".formatted(
					16, 16)
				+ "(lead to bismuth, platinum to iridium, uranium to plutonium, veltrium to enriched veltrium...) for "
				+ "%d mB of Strange Matter.\n\n".formatted(250) + "Replicating: with a "
				+ "dust of an element in its input as the pattern (kept), it makes another from UU Matter (piped into an "
				+ "Input Hatch), %d mB per unit of atomic mass.\n\n".formatted(8)
				+ "Strange Matter: UU Matter and naquadria bound over voltarium in a UHV Chemical Reactor.",
			MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.MATTER_TRANSFORMER),
			MachineMultiblocks.CASING_ITEMS.get(IndustrialKind.MATTER_TRANSFORMER)));
		// rock("eris") is looked up a second time for the chapter icon, apart from the read made
		// for the ruins page.
		return new GuideContent.Chapter(TITLE, rock("eris"), pages);
	}

	/**
	 * Everything hangs on d.id(): the same string names the FrontierWorld, the atmosphere in
	 * PlanetResources and the rock block, so all three must know it.
	 */
	private static GuideContent.TextPage world(SpaceDestinations.Destination d) {
		FrontierWorld ruins = FrontierWorld.byName(d.id());
		List<String> gases = PlanetResources.atmosphere(d.id()).stream()
			.map(g -> fluidName(g.fluid())).toList();
		// LinkedHashSet keeps OreVein declaration order and lists a metal once, even when several
		// veins share it as primary.
		Set<String> ores = new LinkedHashSet<>();
		for (OreVein vein : OreVein.values()) {
			// Enum.valueOf needs an OreHost constant spelt exactly like the FrontierWorld
			// constant's name, or it throws IllegalArgumentException. It is evaluated afresh for
			// every vein.
			if (vein.host == TechMaterial.OreHost.valueOf(ruins.name())) {
				ores.add(Materials.byId(vein.primary).displayName());
			}
		}
		// Sites keep the order in which ruins.sites() returns them.
		List<String> sites = ruins.sites().stream().map(FrontierChapter::siteName).toList();
		// Math.round of a double gives a long, which %d accepts: a gravity of 0.146 becomes 14.6,
		// rounds to 15 and prints as "Gravity 15%". An empty gas or ore list leaves nothing
		// between the colon and the full stop.
		String text = "Reached with a Tier %d rocket. ".formatted(d.rocketTier())
			+ "Gravity %d%% of the Overworld's; no air.\n\n".formatted(Math.round(d.gravity() * 100.0))
			+ "Gases for a siphon: " + String.join(", ", gases) + ".\n\n"
			+ "Ore veins: " + String.join(", ", ores) + ".\n\n"
			+ "Ferrant ruins, built in " + ruins.arrival.name() + ": " + String.join(", ", sites) + ".";
		return new GuideContent.TextPage(d.displayName(), List.of(rock(d.id())), text);
	}

	private static String siteName(FrontierSite site) {
		// A switch expression over an enum must cover every constant. With no default, adding a
		// FrontierSite value stops this from compiling until it gets a phrase.
		return switch (site) {
			case LANDING -> "a landing site";
			case OUTPOST -> "an outpost";
			case WORKS -> "mining works";
			case RESEARCH -> "a research station";
			case COMPLEX -> "a buried complex";
		};
	}

	/** Lower-case display name of the fluid with this id, or the id's path if no fluid kind matches. */
	private static String fluidName(String fluid) {
		// With no ':' indexOf gives -1, so the substring starts at 0 and the whole string is kept;
		// "ns:name" gives "name".
		String id = fluid.substring(fluid.indexOf(':') + 1);
		for (FluidKind kind : FluidKind.values()) {
			if (kind.id.equals(id)) {
				return kind.displayName.toLowerCase(Locale.ROOT);
			}
		}
		return id;
	}

	private static Supplier<? extends ItemLike> rocket(RocketKind kind) {
		// Returns the map's supplier itself; only the map lookup happens here.
		return RocketRegistry.ROCKET_ITEMS.get(kind);
	}

	private static Supplier<? extends ItemLike> rock(String world) {
		// Keyed by world id; its result serves both as a page icon and as the chapter icon.
		return SpaceBlocks.ROCKS.get(world);
	}

	/**
	 * Reorders title, icons and text for the TextPage constructor; List.of rejects a null icon.
	 */
	@SafeVarargs
	private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
		return new GuideContent.TextPage(title, List.of(icons), text);
	}

	/**
	 * Private, so the class can't be instantiated from outside.
	 */
	private FrontierChapter() {}
}
