/*
 * Builds three index pages for the refining machines: one for all the purification units, one for
 * the ball mill and flotation cell with their grinding balls, and one for the neutron activator
 * with its parts and source item. Each page pairs a list of items with translatable lines, and the
 * numbers in those lines are passed in as arguments.
 */
package com.belvatix.refining;

import com.belvatix.energy.VoltageTier;
import com.belvatix.index.IndexInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/** JEI info pages for water & refining. */
public final class RefiningInfo {
	/**
	 * Reads controller and item holders through RefiningBlocks, so this only works once the items
	 * are registered.
	 */
	public static List<IndexInfo.Entry> entries(IndexInfo.Recipes recipes) {
		List<IndexInfo.Entry> entries = new ArrayList<>();

		// The purification units.
		List<Item> units = new ArrayList<>();
		// The units are listed in enum order.
		for (PurificationUnit u : PurificationUnit.values()) {
			units.add(RefiningBlocks.controllerItem(u));
		}
		entries.add(new IndexInfo.Entry(units, List.of(
				Component.translatable("jei.belvatix.water_plant_grades",
						8000,
						7600),
				Component.translatable("jei.belvatix.water_plant_use"),
				Component.translatable("jei.belvatix.water_plant_parallel",
						16))));

		// The ball mill and the flotation cell.
		entries.add(new IndexInfo.Entry(List.of(RefiningBlocks.BALL_MILL_ITEM.get(),
				RefiningBlocks.FLOTATION_CELL_ITEM.get(),
				RefiningBlocks.item(RefiningItem.STEEL_GRINDING_BALLS),
				RefiningBlocks.item(RefiningItem.TUNGSTENSTEEL_GRINDING_BALLS)),
				List.of(
				Component.translatable("jei.belvatix.ball_mill", 16,
						Math.round(19.999999999999996), Math.round(5.000000000000004)),
				Component.translatable("jei.belvatix.flotation_yield",
						16, 24))));

		// The neutron activator.
		entries.add(new IndexInfo.Entry(List.of(RefiningBlocks.NEUTRON_ACTIVATOR_ITEM.get(),
				RefiningBlocks.NEUTRON_ACCELERATOR.get().asItem(),
				RefiningBlocks.item(RefiningItem.NEUTRON_SOURCE)),
				List.of(
				Component.translatable("jei.belvatix.neutron_decay",
						1, 40,
						1200),
				Component.translatable("jei.belvatix.neutron_accelerators", 4,
						// Each figure is the settling point of four drivers at that tier.
						RefiningBalance.equilibrium(
								4 * RefiningBalance.acceleratorGain(VoltageTier.IV)),
						RefiningBalance.equilibrium(
								4 * RefiningBalance.acceleratorGain(VoltageTier.LuV)),
						RefiningBalance.equilibrium(
								4 * RefiningBalance.acceleratorGain(VoltageTier.ZPM)),
						RefiningBalance.equilibrium(
								4 * RefiningBalance.acceleratorGain(VoltageTier.UV)),
						RefiningBalance.equilibrium(
								4 * RefiningBalance.acceleratorGain(VoltageTier.UHV))),
				Component.translatable("jei.belvatix.neutron_source",
						6, 120),
				Component.translatable("jei.belvatix.neutron_window"))));

		// The pages come out in the order they were added: units, then milling and flotation, then
		// activation.
		return entries;
	}

	private RefiningInfo() {}
}
