/*
 * Assembles the finishing works chapter from five text pages, one per processing machine. Each
 * page's icon comes from machine(), and some pages add a vanilla item as a second icon. machine()
 * turns a ProcessingMachineKind into a supplier that finds the machine's item, at the kind's
 * lowest tier, only when called. As a result, ModItems is not read while chapter() builds the
 * list. Figures in the text are literals filled in with String.formatted.
 */
package com.belvatix.client.guide;

import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** The Calcining Oven, Desiccator, Masonry Carver, Coating Booth and Arc Fixation Chamber. */
public final class FinishingWorksChapter {

	/**
	 * Heading of the chapter, passed first to the Chapter below.
	 */
	public static final String TITLE = "Finishing Works";

	/**
	 * Each .formatted binds to the single literal before it. The Calcining Oven page shows both
	 * forms: one value for the 500 mB of oxygen, and a two-argument call where 500 and 24 fill the
	 * mercury and EU/t slots in order.
	 */
	public static GuideContent.Chapter chapter() {
		// The chapter icon comes from its own machine() call, a separate lambda from the one on
		// the oven's page.
		return new GuideContent.Chapter(
			TITLE,
			machine(ProcessingMachineKind.CALCINING_OVEN),
			List.of(
				page(
				"Calcining Oven",
				"Roasts a sulfide ore's dust in %d mB of oxygen: pyrite, chalcopyrite, tetrahedrite, bornite, ".formatted(500)
					+ "chalcocite, galena, sphalerite, stibnite, pentlandite, cobaltite and molybdenite. Out comes one "
					+ "dust of the metal, what the dust would smelt to anyway, with a chance of sulfur dust and now "
					+ "and then a pinch of the ore's companion metal (silver from galena, arsenic from cobaltite).\n\n"
					+ "Cinnabar roasts to %d mB of mercury. %d EU/t, so it runs from LV; the Electrolyzer still gets "
						.formatted(500, 24)
					+ "every grain of sulfur out, the oven gets you more metal for less power.",
					machine(ProcessingMachineKind.CALCINING_OVEN)),
				page(
					"Desiccator",
					"An electric Drying Rack: hides and rotten flesh into leather, kelp, flax, coffee cherries, "
						+ "unfired coke oven bricks and jugs, all in any weather and much faster.\n\n"
						+ "It dries mud into clay, wrings a wet sponge out (%d mB of water into its tank) ".formatted(1000)
						+ "and boils %d mB of sea water down to a whole salt dust. ".formatted(1000)
						+ "The Distillery keeps the water; the Desiccator keeps all the salt.",
					machine(ProcessingMachineKind.DESICCATOR), () -> Items.WET_SPONGE),
				page(
					"Masonry Carver",
					"The Chisel's work without the arm ache. Each block goes one step along its chain: stone into "
						+ "stone bricks, stone bricks into chiseled stone bricks; polished andesite, diorite and "
						+ "granite; the deepslate, sandstone, blackstone, tuff and quartz lines; and every rock of "
						+ "the deep (granite, marble, basalt, slate ...) into its polished form and then its bricks."
						+ "\n\nFeed the output back in (or chain two carvers) to go a step further.",
					machine(ProcessingMachineKind.MASONRY_CARVER), () -> Items.CHISELED_STONE_BRICKS),
				page(
					"Coating Booth",
					"Soaks planks in creosote, %d mB a plank, into Treated Planks: a bucket by hand does eight, ".formatted(100)
						+ "the booth does ten, and takes creosote straight from a pipe.\n\n"
						+ "With a honeycomb it waxes copper: blocks, cut copper, stairs, slabs, grates, bulbs, doors, "
						+ "trapdoors, bars, chains, chests, lanterns and statues, at any stage of weathering.",
					machine(ProcessingMachineKind.COATING_BOOTH), () -> Items.HONEYCOMB),
				page(
					"Arc Fixation Chamber",
					"An electric arc burns the nitrogen in air into nitrogen dioxide: %d mB of air (half as much ".formatted(4000)
						+ "of the Nether's) into 1000 mB, at %d EU/t, so HV at least. ".formatted(480)
						+ "No ammonia and no platinum; it is slower and hungrier than burning ammonia over platinum."
						+ "\n\nNitrogen dioxide in water is nitric acid, in a Chemical Reactor.",
					machine(ProcessingMachineKind.ARC_FIXATION_CHAMBER))
			)
		);
	}

	/**
	 * The lambda reads PROCESSING_MACHINES first by tier, then by kind, so the outer map is keyed
	 * by tier. kind.lowestTier() is evaluated inside the lambda, when the supplier is called
	 * rather than when machine() returns. Every call to the supplier repeats both lookups.
	 */
	private static Supplier<? extends ItemLike> machine(ProcessingMachineKind kind) {
		return () -> ModItems.PROCESSING_MACHINES.get(kind.lowestTier()).get(kind).get();
	}

	@SafeVarargs
	private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
		return new GuideContent.TextPage(title, List.of(icons), text);
	}

	/**
	 * Private, so the class can't be instantiated from outside.
	 */
	private FinishingWorksChapter() {}
}
