/*
 * Builds the pages of the built-in index, one list per category, from multiblock patterns, the
 * material table, ore chart data and info entries. build fills an insertion-ordered map, so the
 * categories always come out as structure, material, chain, vein, deposit, info. The category
 * constants call their icon and station suppliers once, while this class initialises. Sources
 * carries the recipe lookups and the optional registries: without registries the deposit list is
 * left empty, and the vein builder receives null. The helpers at the end turn item ids, vein names
 * and level ids into registry lookups, identifier-safe paths and display names.
 */
package com.belvatix.index;

import com.belvatix.compat.OreCharts;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.ProcessKind;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.MultiblockPatterns;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public final class IndexPages {

	/// What the pages are built from: recipe lists by process kind, the processing recipes,
	/// and the registries when there are any.
	public record Sources(@Nullable RegistryAccess registries,
			Function<ProcessKind, List<MachineRecipe>> simple, IndexInfo.Recipes processing) {
		/**
		 * No registries, and every recipe lookup returns an empty list, so build skips deposit
		 * pages and the chain and info builders read no recipes.
		 */
		public static final Sources NONE = new Sources(null, kind -> List.of(), kind -> List.of());
	}

	/**
	 * The icon and station suppliers run inside category as the constant is created, so the items
	 * they reach are resolved then, not when pages are built.
	 */
	public static final IndexCategory STRUCTURE = category("structure", "jei.belvatix.multiblock",
			IndexCategory.Layout.STRUCTURE, () -> new ItemStack(Multiblocks.ELECTRIC_BLAST_FURNACE.controller()));
	/// Stations: both prospectors.
	public static final IndexCategory VEIN = category("ore_vein", "jei.belvatix.ore_vein",
			IndexCategory.Layout.VEIN, () -> new ItemStack((ItemLike) MachineMultiblocks.PROSPECTOR.get()),
			() -> List.of(new ItemStack((ItemLike) MachineMultiblocks.PROSPECTOR.get()),
					new ItemStack((ItemLike) MachineMultiblocks.ADVANCED_PROSPECTOR.get())));
	public static final IndexCategory DEPOSIT = category("fluid_deposit", "jei.belvatix.fluid_deposit",
			IndexCategory.Layout.DEPOSIT, () -> new ItemStack((ItemLike) ModItems.OIL_DRILLING_RIG.get()),
			() -> List.of(new ItemStack((ItemLike) MachineMultiblocks.PROSPECTOR.get()),
					new ItemStack((ItemLike) MachineMultiblocks.ADVANCED_PROSPECTOR.get()),
					new ItemStack((ItemLike) ModItems.OIL_DRILLING_RIG.get())));
	/**
	 * No station supplier is given, so the short overload leaves this category with an empty
	 * station list.
	 */
	public static final IndexCategory CHAIN = category("ore_byproducts", "jei.belvatix.ore_byproducts",
			IndexCategory.Layout.CHAIN,
			() -> new ItemStack((ItemLike) ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).get(ElectricKind.MACERATOR).get()));
	/// Every form a material takes, its ores first.
	public static final IndexCategory MATERIAL = category("material", "index.belvatix.material",
			IndexCategory.Layout.MATERIAL, () -> new ItemStack(Items.IRON_INGOT));
	/// Lookup pages with nothing to read but their own prose.
	public static final IndexCategory INFO = category("info", "index.belvatix.info",
			IndexCategory.Layout.INFO, () -> new ItemStack(Items.BOOK));

	/// Most outputs a chain page shows for one step.
	public static final int CHAIN_OUTPUTS = 6;

	/**
	 * Passes List::of as the stations, giving a category with none.
	 */
	private static IndexCategory category(String path, String titleKey, IndexCategory.Layout layout,
			Supplier<ItemStack> icon) {
		return category(path, titleKey, layout, icon, List::of);
	}

	private static IndexCategory category(String path, String titleKey, IndexCategory.Layout layout,
			Supplier<ItemStack> icon, Supplier<List<ItemStack>> stations) {
		// Every category id sits under belvatix:index/, e.g. "ore_vein" becomes
		// belvatix:index/ore_vein.
		return new IndexCategory(Identifier.fromNamespaceAndPath("belvatix", "index/" + path),
				titleKey, null, layout, stations.get(), icon.get());
	}

	/// Every page, by category, in a fixed order.
	public static Map<IndexCategory, List<IndexRecipe>> build(Sources sources) {
		Map<IndexCategory, List<IndexRecipe>> pages = new LinkedHashMap<>();
		pages.put(STRUCTURE, structures());
		pages.put(MATERIAL, materials());
		pages.put(CHAIN, chains(sources));
		pages.put(VEIN, veins(sources));
		// Deposits can only be read from registries, so without them the category still appears in
		// the map, with an empty list.
		pages.put(DEPOSIT, sources.registries() == null ? List.of() : deposits(sources.registries()));
		pages.put(INFO, info(sources));
		return pages;
	}

	// === STRUCTURE ===

	private static List<IndexRecipe> structures() {
		List<IndexRecipe> pages = new ArrayList<>();
		for (MultiblockPattern structure : MultiblockPatterns.everything()) {
			Item controller = structure.controller().asItem();
			// A controller with no item form is skipped, since the page id and its output slot
			// both come from that item.
			if (controller == Items.AIR)
				continue;
			// Counts placements per distinct candidate list, so placements that accept the same
			// blocks in the same order collapse into one slot. For example, 12 casing placements
			// and 4 hatch placements give two slots, stacked 12 and 4. Keys are copied with
			// List.copyOf before merging.
			Map<List<Item>, Integer> bySource = new LinkedHashMap<>();
			for (MultiblockPattern.Placement placed : structure.placements()) {
				List<Item> items = new ArrayList<>();
				// 'K' marks the controller's position; it counts as the controller item and is not
				// looked up as a part.
				if (placed.symbol() == 'K')
					items.add(controller);
				else {
					MultiblockPattern.Part part = structure.partFor(placed.symbol());
					// A symbol with no part adds no slot and is not counted.
					if (part == null)
						continue;
					for (Supplier<? extends Block> candidate : part.blocks()) {
						Item block = candidate.get().asItem();
						// Drops air and repeats, keeping candidates in first-seen order.
						if (block != Items.AIR && !items.contains(block))
							items.add(block);
					}
				}
				// A placement whose candidates are all air adds nothing to the counts.
				if (!items.isEmpty())
					bySource.merge(List.copyOf(items), 1, Integer::sum);
			}
			List<IndexRecipe.Slot> parts = new ArrayList<>();
			// Each slot offers every candidate item, all with the same stack size, which is that
			// placement group's count.
			bySource.forEach((options, count) -> parts.add(IndexRecipe.Slot.items(options.stream()
					.map(item -> new ItemStack(item, Math.max(1, count))).toList())));
			// The controller's registry key gives both the page path structure/<namespace>/<path>
			// and the description translation key; the pattern's own description is the fallback
			// text.
			Identifier id = BuiltInRegistries.ITEM.getKey(controller);
			pages.add(new IndexRecipe(
					Identifier.fromNamespaceAndPath("belvatix", "structure/" + id.getNamespace() + "/" + id.getPath()),
					STRUCTURE, parts, List.of(),
					List.of(IndexRecipe.Slot.items(List.of(new ItemStack(controller)))), 0, 0, 0, 0,
					List.of(Component.translatableWithFallback(
							"multiblock." + id.getNamespace() + "." + id.getPath() + ".description",
							structure.description()),
							Component.translatable("index.belvatix.structure_controls")),
					structure, List.of()));
		}
		return pages;
	}

	// === MATERIAL ===

	private static List<IndexRecipe> materials() {
		List<IndexRecipe> pages = new ArrayList<>();
		for (TechMaterial material : Materials.ALL) {
			List<IndexRecipe.Slot> forms = new ArrayList<>();
			for (Form form : Form.values()) {
				// Forms follow Form's declaration order. A form the material has, but whose item
				// lookup gives air, is skipped.
				if (!material.hasForm(form))
					continue;
				Item item = item(material.itemId(form));
				if (item != Items.AIR)
					forms.add(IndexRecipe.Slot.items(List.of(new ItemStack(item))));
			}
			// The ore blocks of every ore stone go into one slot put first, labelled with how many
			// were found.
			if (material.hasOre()) {
				List<ItemStack> ores = new ArrayList<>();
				for (OreStone stone : material.oreStones()) {
					Item ore = item(material.oreBlockId(stone));
					if (ore != Items.AIR)
						ores.add(new ItemStack(ore));
				}
				if (!ores.isEmpty())
					forms.addFirst(IndexRecipe.Slot.items(ores).labelled(
							Component.translatable("index.belvatix.material_ores", ores.size())));
			}
			// A page needs at least two slots, such as the ore slot plus one form. A material with
			// a single shown form gets no page.
			if (forms.size() < 2)
				continue;
			pages.add(IndexRecipe.chart(
					Identifier.fromNamespaceAndPath("belvatix", "material/" + material.id()), MATERIAL,
					List.of(), forms, List.of(
							Component.translatable("index.belvatix.material_of", material.displayName(), forms.size()),
							Component.translatable("index.belvatix.material_hint"))));
		}
		return pages;
	}

	// === CHAIN ===

	private static List<IndexRecipe> chains(Sources sources) {
		List<IndexRecipe> pages = new ArrayList<>();
		for (OreCharts.ChainPage chain : OreCharts.chains(sources.simple(), sources.processing())) {
			List<IndexRecipe.Slot> inputs = new ArrayList<>();
			List<IndexRecipe.Slot> machines = new ArrayList<>();
			List<IndexRecipe.Slot> outputs = new ArrayList<>();
			List<Integer> groups = new ArrayList<>();
			for (OreCharts.Step step : chain.steps()) {
				// Each step shows at most CHAIN_OUTPUTS outputs: 8 outputs show the first 6, and
				// groups records 6 so the page knows which outputs belong to this step's row. A
				// step with no outputs still adds its input and machine, with a group of 0.
				int shown = Math.min(CHAIN_OUTPUTS, step.outputs().size());
				inputs.add(IndexRecipe.Slot.items(List.of(step.input())));
				machines.add(IndexRecipe.Slot.items(List.of(step.machine())));
				for (int i = 0; i < shown; i++)
					outputs.add(IndexRecipe.Slot.item(step.outputs().get(i), step.chances().get(i)));
				groups.add(shown);
			}
			if (groups.isEmpty())
				continue;
			// Machines fill the catalyst slots, and the per-step outputs are flattened, in order,
			// into one list that groups splits back into rows.
			pages.add(new IndexRecipe(
					Identifier.fromNamespaceAndPath("belvatix", "ore_byproducts/" + chain.material().id()),
					CHAIN, inputs, machines, outputs, 0, 0, 0, 0,
					List.of(Component.translatable("jei.belvatix.ore_byproducts_of",
							chain.material().displayName())),
					null, List.copyOf(groups)));
		}
		return pages;
	}

	// === VEIN ===

	private static List<IndexRecipe> veins(Sources sources) {
		List<IndexRecipe> pages = new ArrayList<>();
		for (OreCharts.VeinPage vein : OreCharts.veins(sources.registries())) {
			List<IndexRecipe.Slot> ores = new ArrayList<>();
			// The index i also picks the role label from OreCharts.ROLES, so an empty role is
			// skipped without shifting the labels of later roles.
			for (int i = 0; i < vein.ores().size(); i++)
				if (!vein.ores().get(i).isEmpty())
					ores.add(IndexRecipe.Slot.items(vein.ores().get(i))
							.labelled(Component.translatable("jei.belvatix.vein_" + OreCharts.ROLES[i])));
			// At most nine host rocks are shown, one item per slot.
			List<IndexRecipe.Slot> rocks = vein.rocks().stream().limit(9)
					.map(rock -> IndexRecipe.Slot.items(List.of(rock))).toList();
			List<Component> notes = new ArrayList<>();
			// Built-in veins get a translated name; datapack veins show their own name.
			notes.add(vein.datapack() ? Component.literal(vein.name())
					: Component.translatableWithFallback("vein.belvatix." + path(vein.name()), vein.name()));
			notes.add(Component.translatable("jei.belvatix.vein_world", worldName(vein.world())));
			notes.add(Component.translatable("jei.belvatix.vein_heights", vein.minY(), vein.maxY()));
			// The share is the vein's weight against its world's total, rounded. A weight of 30 in
			// a world totalling 120 gives 25. Math.max(1, …) keeps a zero total from dividing by
			// zero.
			notes.add(Component.translatable("jei.belvatix.vein_weight", vein.weight(),
					Math.round(100.0 * vein.weight() / Math.max(1, vein.worldWeight()))));
			// The biome line is added only when the vein names biomes.
			if (vein.biomes() != null)
				notes.add(Component.translatable("jei.belvatix.vein_biomes", vein.biomes()));
			if (vein.datapack())
				notes.add(Component.translatable("jei.belvatix.vein_datapack"));
			// The page path is the sanitized vein name, with rocks as inputs and ores as outputs.
			pages.add(IndexRecipe.chart(
					Identifier.fromNamespaceAndPath("belvatix", "ore_vein/" + path(vein.name())), VEIN, rocks,
					ores, notes));
		}
		return pages;
	}

	// === DEPOSIT ===

	private static List<IndexRecipe> deposits(RegistryAccess registries) {
		List<IndexRecipe> pages = new ArrayList<>();
		for (OreCharts.DepositPage deposit : OreCharts.deposits(registries)) {
			// The title pairs the fluid's description with a translated place key built from
			// deposit.place().
			List<Component> notes = List.of(
					Component.translatable("jei.belvatix.deposit_title",
							deposit.fluid().getFluidType().getDescription(),
							Component.translatable("jei.belvatix.deposit_place_" + deposit.place())),
					Component.translatable("jei.belvatix.deposit_chance", deposit.percent()),
					Component.translatable("jei.belvatix.deposit_rate", deposit.minRate(), deposit.maxRate()));
			// Place and kind both go into the path, so one kind found in two places gets two
			// distinct pages; the fluid is shown as a 1000-unit slot.
			pages.add(IndexRecipe.chart(
					Identifier.fromNamespaceAndPath("belvatix",
							"fluid_deposit/" + deposit.place() + "/" + path(deposit.kind().name())), DEPOSIT,
					List.of(), List.of(IndexRecipe.Slot.fluid(deposit.fluid(), 1000)), notes));
		}
		return pages;
	}

	// === INFO ===

	private static List<IndexRecipe> info(Sources sources) {
		List<IndexRecipe> pages = new ArrayList<>();
		// One item can carry several entries; each gets its own page under a distinct path.
		Map<Identifier, Integer> seen = new HashMap<>();
		for (IndexInfo.Entry entry : IndexInfo.all(sources.processing())) {
			// Air is filtered out. An entry left with no items, or with no lines, gets no page.
			List<ItemStack> items = entry.items().stream().filter(item -> item != Items.AIR)
					.map(ItemStack::new).toList();
			if (items.isEmpty() || entry.lines().isEmpty())
				continue;
			Identifier first = BuiltInRegistries.ITEM.getKey(items.getFirst().getItem());
			// nth is how many earlier pages used this first item. The first entry for an item gets
			// info/<ns>/<path>, and the second gets info/<ns>/<path>/1.
			int nth = seen.merge(first, 1, Integer::sum) - 1;
			String path = "info/" + first.getNamespace() + "/" + first.getPath()
					+ (nth == 0 ? "" : "/" + nth);
			pages.add(IndexRecipe.chart(
					Identifier.fromNamespaceAndPath("belvatix", path), INFO, List.of(),
					List.of(IndexRecipe.Slot.items(items)), entry.lines()));
		}
		return pages;
	}

	// === HELPERS ===

	private static Item item(String id) {
		// Ids without a namespace are taken as belvatix ids; an unregistered id gives air.
		return BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "belvatix:" + id));
	}

	/// A page path has to parse as an identifier; a datapack vein's name may not.
	private static String path(String name) {
		// Lowercases with the root locale, then replaces each run of disallowed characters with
		// one underscore, so "Iron Ore #2" becomes "iron_ore_2".
		return name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9/._-]+", "_");
	}

	/// A level id as a name. Vanilla and own dimensions get a translation key with a
	/// title-cased fallback from their path; any other id is shown as it is.
	static Component worldName(String id) {
		// indexOf gives -1 when there is no colon, so substring(colon + 1) keeps the whole id.
		int colon = id.indexOf(':');
		// "minecraft:the_nether" gives path "nether", key jei.belvatix.dimension.nether and
		// fallback "Nether". An id without a colon never passes the namespace check, so it is
		// shown whole.
		String path = id.substring(colon + 1).replaceFirst("^the_", "");
		if (!id.startsWith("minecraft:") && !id.startsWith("belvatix:"))
			return Component.literal(id);
		StringBuilder fallback = new StringBuilder();
		// Splits on underscores and skips empty pieces from doubled underscores. Each word is
		// capitalised, so "deep_dark" falls back to "Deep Dark".
		for (String word : path.split("_"))
			if (!word.isEmpty()) {
				if (!fallback.isEmpty())
					fallback.append(' ');
				fallback.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		return Component.translatableWithFallback("jei.belvatix.dimension." + path, fallback.toString());
	}

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private IndexPages() {}
}
