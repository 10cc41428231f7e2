package com.belvatix.index;

import com.belvatix.multiblock.MultiblockPattern;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/// One page in the built-in index.
public record IndexRecipe(Identifier id, IndexCategory category,
		List<Slot> inputs, List<Slot> catalysts, List<Slot> outputs,
		int duration, int euPerTick, int heat, int gridWidth,
		/// Lines of text shown on the page.
		List<Component> notes,
		/// The structure to draw, if the page shows one.
		@Nullable MultiblockPattern structure,
		/// How many outputs belong to each input row, in order. Empty reads the whole
		/// page as one row.
		List<Integer> groups) {

	/**
	 * A page with no notes, no structure and no groups.
	 */
	public IndexRecipe(Identifier id, IndexCategory category,
			List<Slot> inputs, List<Slot> catalysts, List<Slot> outputs,
			int duration, int euPerTick, int heat, int gridWidth) {
		this(id, category, inputs, catalysts, outputs, duration, euPerTick, heat, gridWidth,
				List.of(), null, List.of());
	}

	/// A page with only inputs, outputs and notes.
	public static IndexRecipe chart(Identifier id, IndexCategory category,
			List<Slot> inputs, List<Slot> outputs, List<Component> notes) {
		// Notes are copied. A chart has no catalysts, no numbers and no structure.
		return new IndexRecipe(id, category, inputs, List.of(), outputs, 0, 0, 0, 0,
				List.copyOf(notes), null, List.of());
	}

	/// One requirement or result: a set of interchangeable items, a single fluid, or nothing
	/// at all. `chance` is the odds of an output.
	public record Slot(List<ItemStack> items, @Nullable Fluid fluid, int amount, float chance,
			/// Optional caption for the slot.
			@Nullable Component label) {

		/**
		 * A slot with no label.
		 */
		public Slot(List<ItemStack> items, @Nullable Fluid fluid, int amount, float chance) {
			this(items, fluid, amount, chance, null);
		}

		/// Any one of these items.
		public static Slot items(List<ItemStack> items) {
			// The items are copied, and the chance is always 1.
			return new Slot(List.copyOf(items), null, 0, 1f);
		}

		public static Slot item(ItemStack stack, float chance) {
			return new Slot(List.of(stack), null, 0, chance);
		}

		public static Slot fluid(Fluid fluid, int amount) {
			return new Slot(List.of(), fluid, amount, 1f);
		}

		public Slot labelled(Component label) {
			return new Slot(items, fluid, amount, chance, label);
		}

		/**
		 * Only items and fluid count. The amount is ignored, so a fluid slot with amount 0 is
		 * still not empty.
		 */
		public boolean isEmpty() {
			return items.isEmpty() && fluid == null;
		}
	}
}
