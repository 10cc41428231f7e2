/*
 * Builds the station lists shown beside each recipe type in the recipe index, and folds tiered
 * machine items down to one representative item. all() walks the machine registries, multiblock
 * controllers, the module-supplied station maps and a set of vanilla blocks, sending every
 * type/block pair through add(), which drops repeated items. processing() and machine() turn the
 * two process enums into recipe types through ModRecipes. stationOf() builds its tier map on the
 * first call and caches it in the static tiers field, so the registries are read only once and
 * later registry changes are not seen.
 */
package com.belvatix.index;

import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.ProcessKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.megastructure.MegaBlocks;
import com.belvatix.rareearth.RareEarthBlocks;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.refining.RefiningBlocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

/**
 * Collects the blocks that act as stations for each recipe type.
 */
public final class IndexStations {

	/** The tier whose electric machines stand in for every tier. */
	private static final VoltageTier LV = VoltageTier.LV;

	/**
	 * Null until the first stationOf call; after that it holds the finished fold map. Lookups
	 * compare Item instances by identity, not by equals.
	 */
	private static @Nullable Map<Item, Item> tiers;

	/**
	 * Maps a tiered machine item to its lowest-tier counterpart (LV for
	 * electric machines); any other item maps to itself.
	 */
	public static Item stationOf(Item station) {
		// The map is filled in a local first and assigned to tiers only when complete, so tiers is
		// never seen half-built by this method.
		if (tiers == null) {
			Map<Item, Item> built = new IdentityHashMap<>();
			// Processing machines fold to their lowest tier.
			ModBlocks.PROCESSING_MACHINES.forEach((tier, kinds) ->
					kinds.forEach((kind, block) -> {
						// Each tier of a kind, including the lowest tier itself, maps to the
						// lowest-tier item. For example, if a kind's lowestTier() is LV, its HV
						// item maps to its LV item and its LV item maps to itself.
						var lowest = ModBlocks.PROCESSING_MACHINES.get(kind.lowestTier());
						// A kind missing from its lowest tier's map gets no entry, so stationOf
						// returns that item unchanged.
						if (lowest != null && lowest.containsKey(kind))
							built.put(block.get().asItem(), lowest.get(kind).get().asItem());
					}));
			// Electric machines fold to their LV variant.
			var lvElectric = ModBlocks.ELECTRIC_MACHINES.get(LV);
			// Unlike processing machines, every electric kind folds to the fixed LV tier rather
			// than to a tier taken from the kind.
			ModBlocks.ELECTRIC_MACHINES.forEach((tier, kinds) ->
					kinds.forEach((kind, block) -> {
						if (lvElectric != null && lvElectric.containsKey(kind))
							built.put(block.get().asItem(), lvElectric.get(kind).get().asItem());
					}));
			tiers = built;
		}
		// Items with no entry, including every non-machine item, come back as they are.
		return tiers.getOrDefault(station, station);
	}

	/**
	 * Returns a new map on each call. Each list keeps insertion order, and a recipe type appears
	 * only if at least one station was added for it.
	 */
	static Map<RecipeType<?>, List<ItemStack>> all() {
		Map<RecipeType<?>, List<ItemStack>> stations = new HashMap<>();
		// Only the lowest-tier block is listed, which matches what stationOf folds higher tiers
		// to.
		for (var kind : ProcessingMachineKind.values()) {
			var lowest = ModBlocks.PROCESSING_MACHINES.get(kind.lowestTier());
			if (lowest != null && lowest.containsKey(kind))
				add(stations, processing(kind.process), lowest.get(kind).get());
		}
		for (var kind : ElectricKind.values()) {
			var lv = ModBlocks.ELECTRIC_MACHINES.get(LV);
			if (lv != null && lv.containsKey(kind))
				add(stations, kind.process != null
						? machine(kind.process) : RecipeType.SMELTING, lv.get(kind).get());
		}
		for (var kind : MachineKind.values()) {
			if (kind.process != null) {  // machines without a process have no recipe type
				// The steam and high-pressure steam variants of a kind share the same recipe type.
				add(stations, machine(kind.process), ModBlocks.STEAM_MACHINES.get(kind).get());
				add(stations, machine(kind.process), ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.get(kind).get());
			}
		}
		add(stations, processing(AdvancedProcess.ALLOY_SMELTING),
				ModBlocks.HIGH_PRESSURE_STEAM_ALLOY_SMELTER.get());
		add(stations, RecipeType.SMELTING, ModBlocks.STEAM_OVEN.get());
		add(stations, RecipeType.SMELTING, ModBlocks.MULTI_SMELTER.get());
		add(stations, machine(ProcessKind.MACERATING), ModBlocks.STEAM_GRINDER.get());
		for (var kind : IndustrialKind.values()) {
			// One controller can serve several processing types plus one simple machine type.
			ProcessingMultiblockBlock block = MachineMultiblocks.CONTROLLERS.get(kind).get();
			for (var process : kind.processes)
				add(stations, processing(process), block);
			if (kind.simple != null)
				add(stations, machine(kind.simple), block);
		}
		MachineMultiblocks.STEAM_PROCESSORS.values().forEach(block ->
				add(stations, processing(block.get().process), block.get()));
		MachineMultiblocks.HAND_STATIONS.forEach((station, block) ->
				add(stations, processing(station.process), block.get()));
		add(stations, processing(AdvancedProcess.BLAST_FURNACE), ModBlocks.BLAST_FURNACE.get());
		add(stations, processing(AdvancedProcess.IMPLOSION_COMPRESSING), ModBlocks.IMPLOSION_COMPRESSOR.get());
		add(stations, processing(AdvancedProcess.VACUUM_FREEZING), ModBlocks.VACUUM_FREEZER.get());
		add(stations, processing(AdvancedProcess.DISTILLATION), ModBlocks.DISTILLATION_TOWER.get());
		add(stations, processing(AdvancedProcess.ASSEMBLY_LINE), ModBlocks.ASSEMBLY_LINE.get());
		add(stations, processing(AdvancedProcess.PYROLYSIS), ModBlocks.PYROLYSE_OVEN.get());
		add(stations, processing(AdvancedProcess.CHEMICAL_REACTION),
				ModBlocks.LARGE_CHEMICAL_REACTOR.get());
		add(stations, processing(AdvancedProcess.COKING), ModBlocks.COKE_OVEN.get());
		add(stations, processing(AdvancedProcess.PRIMITIVE_BLASTING),
				ModBlocks.PRIMITIVE_BLAST_FURNACE.get());
		add(stations, processing(AdvancedProcess.KILN_FIRING),
				MachineMultiblocks.BRICK_KILN.get());
		add(stations, processing(AdvancedProcess.ALLOY_SMELTING),
				ModBlocks.STEAM_ALLOY_SMELTER.get());
		add(stations, processing(AdvancedProcess.RESEARCHING),
				MachineMultiblocks.RESEARCH_STATION.get());
		add(stations, processing(AdvancedProcess.ALLOY_BLAST_SMELTING),
				MachineMultiblocks.ALLOY_BLAST_SMELTER.get());
		// Stations contributed by the refining, megastructure and rare-earth modules.
		RefiningBlocks.stations().forEach((p, list) ->
				list.forEach(block -> add(stations, processing(p), block)));
		MegaBlocks.stations().forEach((p, list) ->
				list.forEach(block -> add(stations, processing(p), block)));
		RareEarthBlocks.stations().forEach((p, list) ->
				list.forEach(block -> add(stations, processing(p), block)));
		// Vanilla recipe types and the blocks that handle them.
		add(stations, RecipeType.CRAFTING, Blocks.CRAFTING_TABLE);
		add(stations, RecipeType.SMELTING, Blocks.FURNACE);
		// Both steam furnace variants also handle vanilla smelting, alongside the plain furnace.
		add(stations, RecipeType.SMELTING,
				ModBlocks.STEAM_MACHINES.get(MachineKind.FURNACE).get());
		add(stations, RecipeType.SMELTING,
				ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.get(MachineKind.FURNACE).get());
		add(stations, machine(ProcessKind.MACERATING), PowerRegistry.MILLSTONE.get());
		add(stations, RecipeType.BLASTING, Blocks.BLAST_FURNACE);
		add(stations, RecipeType.SMOKING, Blocks.SMOKER);
		add(stations, RecipeType.CAMPFIRE_COOKING, Blocks.CAMPFIRE);
		add(stations, RecipeType.STONECUTTING, Blocks.STONECUTTER);
		add(stations, RecipeType.SMITHING, Blocks.SMITHING_TABLE);
		add(stations, RecipeType.BREWING, Blocks.BREWING_STAND);
		return stations;
	}

	static RecipeType<?> processing(AdvancedProcess process) {
		return ModRecipes.processingType(process);
	}

	static RecipeType<?> machine(ProcessKind process) {
		return ModRecipes.type(process);
	}

	private static void add(Map<RecipeType<?>, List<ItemStack>> stations,
			RecipeType<?> type, ItemLike station) {
		// Each station is listed at most once per recipe type.
		List<ItemStack> list = stations.computeIfAbsent(type, t -> new ArrayList<>());
		// Duplicates are detected by item, not by full stack equality. For example, adding
		// STEAM_OVEN twice under SMELTING leaves only one entry, and the list order shows where it
		// was first added.
		if (list.stream().noneMatch(s -> s.is(station.asItem())))
			list.add(new ItemStack(station));
	}

	private IndexStations() {}
}
