/*
 * Assembles the crop breeding chapter: eight text pages built by page() and handed to
 * GuideContent.Chapter with the Crop Sticks item as its icon. Most figures are literals spliced in
 * by String.formatted. The harvester radii are instead read from HelperKind.harvesterRadius
 * whenever chapter() runs, so that page follows whatever the method returns for LV, MV and HV.
 * Icons stay as suppliers, so nothing they point to is read while the list is built.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.HelperKind;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Crop Sticks, crossing, Seed Bags, resource crops, Seed Analyzer and crop harvesters. */
public final class CropsChapter {

	/**
	 * Heading of the chapter, also the first argument of the Chapter below.
	 */
	public static final String TITLE = "Crop Breeding";

	/**
	 * Each .formatted fills only the literal it follows, so a %d left in a neighbouring literal
	 * would print as is. %% is the escape for a literal percent sign: on the Seed Bags page,
	 * "(%d%% plus its Gain)" with 20 gives "(20% plus its Gain)".
	 */
	public static GuideContent.Chapter chapter() {
		// The three harvesterRadius calls on the last page run each time this is built, and their
		// results fill the LV, MV and HV slots in that order. That page's icon is a lambda, so its
		// lookup of HELPER_ITEMS by CROP_HARVESTER and then by LV runs only when the supplier is
		// called.
		return new GuideContent.Chapter(
			TITLE,
			MachineMultiblocks.CROP_STICKS_ITEM,
			List.of(
				page(
				"Crop Sticks",
				"Place Crop Sticks on farmland and plant on them: a wheat or beetroot seed, a carrot, a potato, "
					+ "cotton, flax or hemp seeds, coffee cherries, or a Seed Bag. The crop grows in light through "
					+ "four stages; right-click it when ripe for its produce. It then starts again from a sprout, "
					+ "so one planting keeps giving.",
					MachineMultiblocks.CROP_STICKS_ITEM),
				page(
					"Stats",
					"Every crop has three stats from 1 to %d. Growth: how fast it grows. Gain: how much it drops "
						.formatted(31)
						+ "(one more item for every 10). Resistance: how rarely breeding it goes wrong.\n\n"
						+ "A crop planted from a plain seed starts at 1 in everything; breeding is how you raise them.",
					MachineMultiblocks.SEED_BAG),
				page(
					"Cross-breeding",
					"Right-click bare Crop Sticks with another stick to make a cross. A cross between two or more "
						+ "ripe crops (on its four sides) now and then takes two of them as parents and grows their "
						+ "child: its stats are the parents' average, nudged up or down.\n\n"
						+ "The lower the parents' Resistance, the likelier a weed grows instead (none at all from "
						+ "Resistance 30 up). A cross left with no ripe neighbours grows a weed sooner or later; harvest "
						+ "a weed to clear it.",
					MachineMultiblocks.CROP_STICKS_ITEM),
				page(
					"Seed Bags",
					"Break Crop Sticks with a crop on them and you get the crop back as a Seed Bag, genes and all. "
						+ "Harvesting a ripe crop sometimes gives one too (%d%% plus its Gain). A Seed Bag's stats "
							.formatted(20)
						+ "stay hidden until something reads them.",
					MachineMultiblocks.SEED_BAG),
				page(
					"Resource crops",
					"Some crosses give something new. Wheat and Potato breed Ferrofern (iron). Ferrofern and "
						+ "Carrot: Coppervine (copper). Coppervine and Beetroot: Tinsedge (tin). Tinsedge and "
						+ "Ferrofern: Leadleaf (lead). Leadleaf and Coppervine: Silverstalk (silver). Silverstalk "
						+ "and Tinsedge: Goldbloom (gold). Carrot and Beetroot: Redlichen (redstone).",
					MachineMultiblocks.CROP_STICKS_ITEM),
				page(
					"Growing metal",
					"A resource crop grows like any other but takes its last step only with its metal's ore (or "
						+ "its storage block) two blocks down, under the farmland: iron ore under a Ferrofern, and "
						+ "so on. Ripe, it drops nuggets of its metal (Redlichen: redstone dust), more with Gain, "
						+ "and sometimes a tiny pile of its dust.",
					MachineMultiblocks.SEED_BAG),
				page(
					"Seed Analyzer",
					"Put a Seed Bag in a Seed Analyzer (LV, %d EU/t, %d seconds) and it comes out with its Growth, "
						.formatted(8, 5)
						+ "Gain and Resistance showing. Read your crops before breeding them, and keep the best.",
					MachineMultiblocks.SEED_ANALYZER_ITEM, MachineMultiblocks.SEED_BAG),
				page(
					"Crop Harvester",
					"A Crop Harvester (LV to HV) harvests every ripe crop round it, on Crop Sticks or not, and "
						+ "replants them: LV %d blocks each way, MV %d, HV %d, a layer above and below too. "
							.formatted(HelperKind.harvesterRadius(VoltageTier.LV), HelperKind.harvesterRadius(VoltageTier.MV), HelperKind.harvesterRadius(VoltageTier.HV))
						+ "The produce goes in its %d slots and out of its back.".formatted(9),
					() -> MachineMultiblocks.HELPER_ITEMS.get(HelperKind.CROP_HARVESTER).get(VoltageTier.LV).get()
				)
			)
		);
	}

	/**
	 * Same helper as in the other chapter classes here: it reorders the arguments for the TextPage
	 * constructor, and List.of rejects a null icon with NullPointerException.
	 */
	@SafeVarargs
	private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
		return new GuideContent.TextPage(title, List.of(icons), text);
	}

	/**
	 * Private, so the class can't be instantiated from outside; everything in it is static.
	 */
	private CropsChapter() {}
}
