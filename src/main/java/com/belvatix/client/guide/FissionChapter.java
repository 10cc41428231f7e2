/*
 * Assembles the nuclear fission chapter: one MultiblockPage for the reactor pattern, then seven
 * text pages built by page(). The fuel page reads heat per tick and lifetime for uranium, thorium
 * and MOX from FissionBalance.FuelRod, so it follows those balance values. Every other number is a
 * literal spliced in with String.formatted. The pattern is fetched with get() as soon as chapter()
 * runs, while item icons stay suppliers.
 */
package com.belvatix.client.guide;

import com.belvatix.machine.FissionBalance;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Nuclear fission: shell, channels, water and coolant sides, control rods, SCRAM, meltdown. */
public final class FissionChapter {

	/**
	 * Heading of the chapter, passed first to the Chapter below.
	 */
	public static final String TITLE = "Nuclear Fission";

	/**
	 * Lifetimes are divided by 1200, the ticks in a minute at Minecraft's 20 ticks per second.
	 * This is integer division, so the remainder is dropped: a lifetime of 30000 ticks shows as 25
	 * minutes, and one of 30900 also as 25.
	 */
	public static GuideContent.Chapter chapter() {
		// On the Cooling page, the first formatted call takes three values in order (1000, 80,
		// 160) and the next literal takes 32 on its own. Giving fewer values than a literal has %d
		// slots makes formatted throw MissingFormatArgumentException while the chapter is built.
		return new GuideContent.Chapter(
			TITLE,
			MachineMultiblocks.FISSION_REACTOR_ITEM,
			List.of(
				new GuideContent.MultiblockPage("Fission Reactor", MachineMultiblocks.FISSION_PATTERN.get(),
					"A 5 x 5 x 5 box round a 3 x 3 x 3 core."),
				page(
				"The shell",
				"Floor and roof edge are Reactor Casing; the walls may be Reactor Glass so you can watch the "
					+ "core. The controller sits in the middle of the front wall's lowest row.\n\n"
					+ "Swap casings for Input Buses (fuel rods in), Output Buses (spent rods out), Input Hatches "
					+ "(water or Coolant), Output Hatches (steam or Hot Coolant) and one Maintenance Port.",
					MachineMultiblocks.REACTOR_CASING_ITEM, MachineMultiblocks.REACTOR_GLASS_ITEM),
				page(
					"The core",
					"Fill the core with Fuel Channels and Control Rods; the rest can stay empty. Each channel holds "
						+ "one fuel rod: the reactor takes fresh rods from its Input Buses and puts spent ones in its "
						+ "Output Buses, or right-click a channel while you build.\n\n"
						+ "A rod is %d%% hotter for every fuelled channel beside it (the four sides, not above or "
							.formatted(25)
						+ "below), so packed rods run hot.",
					MachineMultiblocks.FUEL_CHANNEL_ITEM),
				page(
					"Fuel",
					"Uranium Fuel Rod: %d HU/t for %d minutes.\n".formatted(
							FissionBalance.FuelRod.URANIUM.heatPerTick, FissionBalance.FuelRod.URANIUM.lifetimeTicks / 1200)
						+ "Thorium Fuel Rod: %d HU/t for %d minutes.\n".formatted(
							FissionBalance.FuelRod.THORIUM.heatPerTick, FissionBalance.FuelRod.THORIUM.lifetimeTicks / 1200)
						+ "MOX Fuel Rod: %d HU/t for %d minutes.\n\n".formatted(
							FissionBalance.FuelRod.MOX.heatPerTick, FissionBalance.FuelRod.MOX.lifetimeTicks / 1200)
						+ "One HU carried off as steam is worth one EU through a steam turbine.",
					MachineMultiblocks.FUEL_CHANNEL_ITEM),
				page(
					"Cooling",
					"Above %d HU the coolant carries heat away. Water boils: every mB takes %d HU and leaves as %d mB ".formatted(
							1000, 80, 160)
						+ "of steam. Coolant takes %d HU per mB and leaves as Hot Coolant for a heat exchanger.\n\n"
							.formatted(32)
						+ "The coolant only flows while the Output Hatches have room: a full steam hatch means no "
						+ "cooling at all.",
					MachineMultiblocks.FISSION_REACTOR_ITEM),
				page(
					"Control rods",
					"Each fully inserted Control Rod takes %d%% off the reactor's heat; %d of them stop it. "
						.formatted(20, 5)
					+ "Right-click one to push it in %d%%, sneak to pull it out, or give it redstone: strength "
						.formatted(10)
						+ "15 is fully in.\n\nControl Rods in the roof's middle are easy to reach with redstone "
						+ "from above.",
					MachineMultiblocks.CONTROL_ROD_ITEM),
				page(
					"Heat and SCRAM",
					"The core holds up to %d HU. Past %d it smokes and warns. ".formatted(
							10000, 8000)
						+ "Look at the controller for its heat, coolant flow, rods and the time until the first rod "
						+ "is spent.\n\nA redstone signal on the controller SCRAMs it: the reaction stops at once. "
						+ "To restart, remove the signal, let it cool below %d HU and sneak-right-click the ".formatted(8000)
						+ "controller.",
					MachineMultiblocks.FISSION_REACTOR_ITEM),
				page(
					"Meltdown",
					"At %d HU the core melts down. Every rod in it is lost, the chunk is soaked in toxic fallout, ".formatted(10000)
						+ "and (with explosions on) the reactor blows apart with the force of three TNT, a little more "
						+ "for each rod in it (up to eight).\n\nServer owners can turn meltdowns off "
						+ "(reactorMeltdowns in serverconfig/belvatix-server.toml); the reactor then just SCRAMs instead.",
					MachineMultiblocks.FISSION_REACTOR_ITEM)
			)
		);
	}

	/**
	 * Reorders the arguments for the TextPage constructor; List.of throws NullPointerException if
	 * any icon is null.
	 */
	@SafeVarargs
	private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
		return new GuideContent.TextPage(title, List.of(icons), text);
	}

	/**
	 * Private, so no instances can be made outside the class.
	 */
	private FissionChapter() {}
}
