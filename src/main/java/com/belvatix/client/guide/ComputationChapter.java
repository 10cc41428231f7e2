/*
 * Assembles the research and compute chapter as one list of pages handed to GuideContent.Chapter.
 * It mixes text pages built by the local page() helper with multiblock pages. Icons are passed as
 * suppliers and stay unresolved here. Each MultiblockPage, by contrast, gets its pattern by
 * calling get() on the spot, so those patterns must be available whenever chapter() runs. Numbers
 * in the text are spliced in with String.formatted, which binds only to the literal it is called
 * on.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.MachineMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The Research Station, Compute Arrays and the optical network. */
public final class ComputationChapter {

	/**
	 * Heading of the chapter, passed first to the Chapter built below.
	 */
	public static final String TITLE = "Computation & Research";

	/**
	 * Builds a new Chapter on each call, with pages in the order of the List.of. Method calls bind
	 * tighter than +, so each .formatted fills only the %d in its own literal. In the first page,
	 * 8 lands in the Data Card sentence and the text before it is left as written.
	 */
	public static GuideContent.Chapter chapter() {
		return new GuideContent.Chapter(
			TITLE,
			MachineMultiblocks.RESEARCH_STATION_ITEM,
			List.of(
				page(
				"Research past LuV",
				"The Scanner still writes research up to LuV. From ZPM on, the Assembly Line's parts need research from the Research Station, and that needs compute: CU (compute units), made by Compute Arrays and carried by Optical Cables."
					+ "\n\nA Data Card holds up to %d pieces of research this way.".formatted(8),
					MachineMultiblocks.RESEARCH_STATION_ITEM, MachineMultiblocks.OPTICAL_PORT_ITEM),
				page(
					"Optical Ports",
					"Each of these machines talks to the network through an Optical Port in its casing. "
						+ "Run Optical Cables between the ports, or let two ports touch.\n\n"
						+ "An Assembly Line reads research from any Data Bank its controller reaches this way, "
						+ "as well as from a card in its own inputs.",
					MachineMultiblocks.OPTICAL_PORT_ITEM),
				new GuideContent.MultiblockPage("Compute Array", MachineMultiblocks.COMPUTE_ARRAY_PATTERN.get(),
					"5 wide, 5 tall, 3 deep, a 3 x 3 face of Component Slots."),
				page(
					"Modules and heat",
					"Put compute and cooling modules in the Component Slots (right-click; empty hand takes them out). "
						+ "Compute modules make CU and heat; air coolers take heat away; liquid coolers only while "
						+ "Coolant flows in through an Input Hatch (it leaves as Hot Coolant).\n\n"
						+ "Past %d heat the array stops computing and its modules wear out, then break. "
							.formatted(1000)
						+ "It smokes as it gets close. Power: Energy Hatches, the modules' EU.",
					MachineMultiblocks.COMPUTE_ARRAY_ITEM, MachineMultiblocks.COMPONENT_SLOT_ITEM),
				new GuideContent.MultiblockPage("Research Station", MachineMultiblocks.RESEARCH_STATION_PATTERN.get(),
					"A hollow 3 x 3 x 3 cube."),
				page(
					"Researching",
					"Right-click the controller with the item to research, then with a Data Card (hoppers and pipes "
						+ "work too). Each research needs a total of CU, and at least some CU every tick: less than that "
						+ "and it waits. More compute makes it faster, up to %d times.\n\n".formatted(4)
						+ "ZPM research needs 32 CU/t, UV 64, UHV 128, doubling each tier above up to 1024. JEI shows "
						+ "each. The finished card comes out of the controller (right-click with an empty hand).",
					MachineMultiblocks.RESEARCH_STATION_ITEM),
				new GuideContent.MultiblockPage("Data Bank", MachineMultiblocks.DATA_BANK_PATTERN.get(),
					"3 wide, 2 tall, 2 deep."),
				page(
					"Data Bank",
					"Holds %d Data Cards: right-click it with one, sneak-right-click with an empty hand to take "
						.formatted(16) + "the last one out. While it has power (%d EU/t) every ".formatted(32)
						+ "Assembly Line on its optical network can use their research, so one library serves the whole factory.",
					MachineMultiblocks.DATA_BANK_ITEM))
		);
	}

	@SafeVarargs
	private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
		return new GuideContent.TextPage(title, List.of(icons), text);
	}

	/**
	 * Private, so no instances can be made outside the class; every member is static.
	 */
	private ComputationChapter() {}
}
