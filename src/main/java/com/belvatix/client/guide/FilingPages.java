/*
 * Builds one guide TextPage on filing, with two icons: a steel file looked up from ModItems.TOOLS
 * by kind and head, and the vanilla iron pickaxe. Its text is a single string joined from
 * literals, three of which take a number from String.formatted.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.ModItems;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolKind;

import java.util.List;

import net.minecraft.world.item.Items;

/** The guide page on filing worn tools and armour. */
public final class FilingPages {

	/**
	 * Returns a new page on each call. %s prints the double through its string form, so 0.1
	 * appears as "0.1%". The %% in each literal becomes one percent sign, so 2 gives "2%" and 50
	 * gives "50%".
	 */
	public static GuideContent.TextPage page() {
		// The 0.1 goes through %s,
		// because %d with a double throws IllegalFormatConversionException. The file icon reads
		// ModItems only when its supplier is called.
		return new GuideContent.TextPage(
			"Filing",
			List.of(() -> ModItems.TOOLS.get(ToolKind.FILE).get(ToolHead.STEEL).get(),
				() -> Items.IRON_PICKAXE),
			"Hold a file in your off hand and a worn tool in your main hand, then hold right-click "
				+ "(at the air, or at anything the tool does nothing to): you draw the file along the tool. "
				+ "Every stroke (half a second) gives back %d%% of the tool's durability and costs the file one; "
					.formatted(2)
				+ "it stops when the tool is whole, the file breaks or you let go. The Pocket Toolkit files too."
				+ "\n\nFiling wears the metal away: each stroke takes %s%% off the tool's maximum durability. "
					.formatted(0.1)
				+ "Once it is down to %d%% of what it started with, the tool is worn too thin to sharpen again. "
					.formatted(50)
				+ "The tooltip says how worn it is."
				+ "\n\nA soft file cannot touch a hard tool. Iron, bronze, invar and aluminium files sharpen up to "
				+ "iron gear; steel, stainless steel, titanium and Vanadium Steel files (and the Pocket Toolkit) up to "
				+ "diamond; the tungstensteel, Cobalt Chrome, Wavesteel, Iridosmine and Degenerate Matter files anything. "
				+ "Electric tools run on EU, not durability, and cannot be filed. Armour works too; with a file ready, "
				+ "right-clicking worn armour files it instead of putting it on."
		);
	}

	/**
	 * Private, so no instances can be made outside the class.
	 */
	private FilingPages() {}
}
