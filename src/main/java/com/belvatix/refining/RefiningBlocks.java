/*
 * Registers the refining layer's items, blocks and block entity types with three deferred
 * registers under the "belvatix" namespace. All of them are filled in static initializers, which
 * run in text order when the class loads. Machine blocks take their block entity type and
 * multiblock pattern through suppliers, because both are declared further down and are only needed
 * once the registries fire. Each pattern is memoized and built on first use from the casing and
 * controller holders. register must be given the mod event bus, and the get-style accessors work
 * only after the registries have been filled.
 */
package com.belvatix.refining;

import com.google.common.base.Suppliers;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.energy.VoltageTier;
import com.belvatix.index.IndexInfo;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.GlassTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the refining blocks, items and block entities: the purification
 * units, the ball mill, the flotation cell, the neutron activator, their
 * casings and parts, and their creative-tab entries.
 */
public final class RefiningBlocks {
	/**
	 * Each of the three registers only queues its entries; nothing is created until register hands
	 * it to the mod event bus.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

	/**
	 * One plain item per RefiningItem constant, named by its id; the EnumMap iterates in constant
	 * order, and the creative tab reuses that order.
	 */
	public static final Map<RefiningItem, DeferredItem<Item>> REFINING_ITEMS = new EnumMap<>(RefiningItem.class);
	static {
		for (RefiningItem r : RefiningItem.values())
			REFINING_ITEMS.put(r, ITEMS.registerSimpleItem(r.id));
	}

	/**
	 * Every constant has a key, because the static block fills them all, but the holder's get only
	 * works once the item registry has been filled.
	 */
	public static Item item(RefiningItem item) {
		return REFINING_ITEMS.get(item).get();
	}

	/** Milled ore and flotation concentrate items, one of each per flotation
	 * ore. */
	public static final Map<FlotationOre, DeferredItem<Item>> MILLED = new EnumMap<>(FlotationOre.class);
	/**
	 * Each ore's milled item is registered right before its concentrate, and the creative tab
	 * lists them in the same paired order.
	 */
	public static final Map<FlotationOre, DeferredItem<Item>> CONCENTRATES = new EnumMap<>(FlotationOre.class);
	static {
		for (FlotationOre ore : FlotationOre.values()) {
			MILLED.put(ore, ITEMS.registerSimpleItem(ore.milledId()));
			CONCENTRATES.put(ore, ITEMS.registerSimpleItem(ore.concentrateId()));
		}
	}

	/** Block items of the casings and parts, listed in the creative tab. */
	private static final List<DeferredItem<BlockItem>> BLOCK_ITEMS = new ArrayList<>();

	// Casings and parts of the multiblocks.
	public static final DeferredBlock<Block> PURIFICATION_CASING = simple("purification_casing", BLOCK_ITEMS);
	/**
	 * Each simple call registers a metal block and its block item and appends the item to
	 * BLOCK_ITEMS. BLOCK_ITEMS must therefore be declared above these fields, because static
	 * fields initialize in text order and a later declaration would still be null here.
	 */
	public static final DeferredBlock<Block> MILL_CASING = simple("mill_casing", BLOCK_ITEMS);
	public static final DeferredBlock<Block> FLOTATION_CASING = simple("flotation_casing", BLOCK_ITEMS);
	public static final DeferredBlock<Block> NEUTRON_SHIELDING_CASING = simple("neutron_shielding_casing", BLOCK_ITEMS);
	public static final DeferredBlock<Block> GRINDING_DRUM = simple("grinding_drum", BLOCK_ITEMS);
	public static final DeferredBlock<Block> NEUTRON_ACCELERATOR = simple("neutron_accelerator", BLOCK_ITEMS);
	/** Each unit's core block: its own block if it has one, otherwise the UV
	 * lamp casing. */
	public static final Map<PurificationUnit, Supplier<? extends Block>> CORES;
	static {
		// Units without their own core reuse the shared UV lamp casing. Only units with ownCore
		// add a block and an item here, and those items land in BLOCK_ITEMS after the six casings
		// and parts.
		Map<PurificationUnit, Supplier<? extends Block>> m = new EnumMap<>(PurificationUnit.class);
		for (PurificationUnit u : PurificationUnit.values())
			m.put(u, u.ownCore() ? simple(u.coreId, BLOCK_ITEMS) : MachineMultiblocks.UV_LAMP_CASING);
		CORES = m;
	}

	/** The units: one controller block and one controller item each. */
	public static final Map<PurificationUnit, DeferredBlock<ProcessingMultiblockBlock>> UNITS =
			new EnumMap<>(PurificationUnit.class);
	private static final Map<PurificationUnit, DeferredItem<BlockItem>> UNIT_ITEMS =
			new EnumMap<>(PurificationUnit.class);
	private static final Map<PurificationUnit, Supplier<MultiblockPattern>> UNIT_PATTERNS =
			new EnumMap<>(PurificationUnit.class);
	static {
		// For each unit, in enum order, the pattern supplier is stored before the block is
		// registered, so the block factory can fetch it from UNIT_PATTERNS.
		for (PurificationUnit u : PurificationUnit.values()) {
			UNIT_PATTERNS.put(u, Suppliers.memoize(() -> unitPattern(u)));
			// The block factory runs later, when the block registry fires, so it can read
			// UNIT_ENTITY, which is declared further down. The qualified name is what lets the
			// lambda refer to that field ahead of its declaration.
			DeferredBlock<ProcessingMultiblockBlock> unit = BLOCKS.registerBlock(u.id,
					p -> new ProcessingMultiblockBlock(p, RefiningBlocks.UNIT_ENTITY, UNIT_PATTERNS.get(u),
							u.process, u.tier),
					RefiningBlocks::lit);
			UNITS.put(u, unit);
			// The controller item shares the unit's id; controllerItem and the creative tab read
			// it from UNIT_ITEMS.
			UNIT_ITEMS.put(u, ITEMS.registerSimpleBlockItem(unit));
		}
	}

	/** Ore milling at IV. */
	public static final DeferredBlock<ProcessingMultiblockBlock> BALL_MILL =
			BLOCKS.registerBlock("ball_mill",
					p -> new ProcessingMultiblockBlock(p, RefiningBlocks.UNIT_ENTITY, RefiningBlocks.BALL_MILL_PATTERN,
							AdvancedProcess.ORE_MILLING, VoltageTier.IV),
					RefiningBlocks::lit);
	/**
	 * Like the units, the ball mill's factory reads UNIT_ENTITY and BALL_MILL_PATTERN by qualified
	 * name because both are declared below. The pattern supplier is memoized, so every call gets
	 * the same pattern.
	 */
	public static final DeferredItem<BlockItem> BALL_MILL_ITEM = ITEMS.registerSimpleBlockItem(BALL_MILL);

	/** Froth flotation at LuV. */
	public static final DeferredBlock<ProcessingMultiblockBlock> FLOTATION_CELL =
			BLOCKS.registerBlock("flotation_cell",
					p -> new ProcessingMultiblockBlock(p, RefiningBlocks.UNIT_ENTITY, RefiningBlocks.FLOTATION_PATTERN,
							AdvancedProcess.FROTH_FLOTATION, VoltageTier.LuV),
					RefiningBlocks::lit);
	/**
	 * The flotation cell also uses UNIT_ENTITY, so it has to appear in that type's list of valid
	 * blocks.
	 */
	public static final DeferredItem<BlockItem> FLOTATION_CELL_ITEM = ITEMS.registerSimpleBlockItem(FLOTATION_CELL);

	/** Neutron activation at IV, with its own block entity. */
	public static final DeferredBlock<ProcessingMultiblockBlock> NEUTRON_ACTIVATOR =
			BLOCKS.registerBlock("neutron_activator",
					p -> new ProcessingMultiblockBlock(p, RefiningBlocks.ACTIVATOR_ENTITY, RefiningBlocks.ACTIVATOR_PATTERN,
							AdvancedProcess.NEUTRON_ACTIVATION, VoltageTier.IV),
					RefiningBlocks::lit);
	/**
	 * The neutron activator is the one controller here that is bound to ACTIVATOR_ENTITY rather
	 * than UNIT_ENTITY.
	 */
	public static final DeferredItem<BlockItem> NEUTRON_ACTIVATOR_ITEM =
			ITEMS.registerSimpleBlockItem(NEUTRON_ACTIVATOR);

	/**
	 * The valid-block list is built when the block entity registry fires, by calling get on each
	 * controller holder, so the blocks must already be registered by then. Every block whose
	 * factory names UNIT_ENTITY must be listed here.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningUnitBlockEntity>> UNIT_ENTITY =
			BLOCK_ENTITIES.register("refining_unit", () -> {
				List<Block> controllers = new ArrayList<>();
				// The units come first, in enum order, followed by the ball mill and the flotation
				// cell; the neutron activator is left out because it has its own type below.
				UNITS.values().forEach(b -> controllers.add(b.get()));
				controllers.add(BALL_MILL.get());
				controllers.add(FLOTATION_CELL.get());
				return new BlockEntityType<>(RefiningUnitBlockEntity::new, controllers.toArray(Block[]::new));
			});
	/**
	 * Only the neutron activator is a valid block for this type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NeutronActivatorBlockEntity>> ACTIVATOR_ENTITY =
			BLOCK_ENTITIES.register("neutron_activator", () ->
					new BlockEntityType<>(NeutronActivatorBlockEntity::new, NEUTRON_ACTIVATOR.get()));

	/**
	 * Each string array is one layer, bottom first, and each string is one row, front first. Three
	 * layers of four rows of three cells give the 3 wide, 3 tall, 4 deep shape. 'K' sits where the
	 * text places the controller, and the two 'D' cells fill the middle layer's second and third
	 * rows.
	 */
	public static final Supplier<MultiblockPattern> BALL_MILL_PATTERN = Suppliers.memoize(() ->
			new MultiblockPattern("ball_mill",
					"3 wide, 3 tall, 4 deep, all Mill Casing, the controller in the middle of the bottom front row,"
							+ " round two Grinding Drums in the middle of the middle layer. Casings can hold Input Buses"
							+ " (crushed ore, grinding balls), an Input Hatch (water), Output Buses, Energy Hatches (IV"
							+ " or better) and a Maintenance Port.",
					BALL_MILL,
					Map.of('X', MultiblockPattern.Part.casingOrHatch(MILL_CASING),
							'D', MultiblockPattern.Part.of(GRINDING_DRUM)),
					new String[]{"XKX", "XXX", "XXX", "XXX"},
					new String[]{"XXX", "XDX", "XDX", "XXX"},
					new String[]{"XXX", "XXX", "XXX", "XXX"}));

	/**
	 * Four layers of three rows each. The two middle layers put glass on the edge midpoints with a
	 * space in the centre, and the top layer leaves only its centre as a space, matching the open
	 * middle the text describes.
	 */
	public static final Supplier<MultiblockPattern> FLOTATION_PATTERN = Suppliers.memoize(() ->
			new MultiblockPattern("flotation_cell",
					"A 3 x 3 tank, 4 tall: a floor of Flotation Cell Casing (the controller in the middle of its"
							+ " front row), two layers of casing corners with glass between them round an empty"
							+ " middle, and a ring of casings on top, open in the middle where the froth rises."
							+ " Casings can hold Input Buses (milled ore), Input Hatches (pine oil, water), Output"
							+ " Buses, Energy Hatches (LuV or better) and a Maintenance Port.",
					FLOTATION_CELL,
					Map.of('X', MultiblockPattern.Part.casingOrHatch(FLOTATION_CASING),
							'G', GlassTier.part()),
					new String[]{"XKX", "XXX", "XXX"},
					new String[]{"XGX", "G G", "XGX"},
					new String[]{"XGX", "G G", "XGX"},
					new String[]{"XXX", "X X", "XXX"}));

	/**
	 * Layer two holds the four 'A' parts at the middle of each side, round a space. Layer three is
	 * a ring of casings round a space, and layer four is all casing, which forms the solid roof.
	 */
	public static final Supplier<MultiblockPattern> ACTIVATOR_PATTERN = Suppliers.memoize(() ->
			new MultiblockPattern("neutron_activator",
					"A 3 x 3 column, 4 tall, of Neutron Shielding Casing with the controller in the middle of the"
							+ " bottom front row. The second layer: four Neutron Drivers on the middle of each side"
							+ " round an empty chamber; the third a ring of casings round it; a solid roof. Casings"
							+ " can hold Input and Output Buses and Hatches, Energy Hatches (the best one's tier sets"
							+ " how hard the drivers push) and a Maintenance Port.",
					NEUTRON_ACTIVATOR,
					Map.of('X', MultiblockPattern.Part.casingOrHatch(NEUTRON_SHIELDING_CASING),
							'A', MultiblockPattern.Part.of(NEUTRON_ACCELERATOR)),
					new String[]{"XKX", "XXX", "XXX"},
					new String[]{"XAX", "A A", "XAX"},
					new String[]{"XXX", "X X", "XXX"},
					new String[]{"XXX", "XXX", "XXX"}));

	/**
	 * A fixed list of eleven processes: the eight purification steps, then ore milling, froth
	 * flotation and neutron activation, in that order.
	 */
	public static final List<AdvancedProcess> PROCESSES = List.of(AdvancedProcess.WATER_FILTERING,
			AdvancedProcess.OZONATING, AdvancedProcess.FLOCCULATING, AdvancedProcess.PH_NEUTRALIZING,
			AdvancedProcess.PLASMA_STERILIZING, AdvancedProcess.ULTRAVIOLET_TREATING, AdvancedProcess.DEGASSING,
			AdvancedProcess.ULTRAPURE_POLISHING, AdvancedProcess.ORE_MILLING, AdvancedProcess.FROTH_FLOTATION,
			AdvancedProcess.NEUTRON_ACTIVATION);

	/** The controller blocks of each process. */
	public static Map<AdvancedProcess, List<Block>> stations() {
		// The LinkedHashMap keeps the units in enum order, followed by the three other machines.
		// If two units shared a process, the later put would replace the earlier unit's entry.
		// Every get here needs the blocks to be registered already.
		Map<AdvancedProcess, List<Block>> stations = new LinkedHashMap<>();
		for (PurificationUnit u : PurificationUnit.values())
			stations.put(u.process, List.of(UNITS.get(u).get()));
		stations.put(AdvancedProcess.ORE_MILLING, List.of(BALL_MILL.get()));
		stations.put(AdvancedProcess.FROTH_FLOTATION, List.of(FLOTATION_CELL.get()));
		stations.put(AdvancedProcess.NEUTRON_ACTIVATION, List.of(NEUTRON_ACTIVATOR.get()));
		return stations;
	}

	/**
	 * Hardness 5.0 and blast resistance 12.0; the block only drops when it is mined with the
	 * correct tool.
	 */
	private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
		return p.mapColor(MapColor.METAL)
				.strength(5.0F, 12.0F)
				.requiresCorrectToolForDrops()
				.sound(SoundType.METAL);
	}

	/** Metal, glowing at light level 10 while lit. */
	private static BlockBehaviour.Properties lit(BlockBehaviour.Properties p) {
		// getValue throws for a state without MachineBlock.LIT, so this suits only blocks whose
		// states carry that property. A LIT value of true gives light level 10, and false gives 0.
		return metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 10 : 0);
	}

	/**
	 * Registers a metal block and its block item under the same id and records the item in the
	 * given list. This is how the casings, parts and own cores reach the creative tab.
	 */
	private static DeferredBlock<Block> simple(String id, List<DeferredItem<BlockItem>> items) {
		DeferredBlock<Block> block = BLOCKS.registerSimpleBlock(id, RefiningBlocks::metal);
		items.add(ITEMS.registerSimpleBlockItem(block));
		return block;
	}

	/** A unit's 3 x 3 x 3 shell: casing floor and roof, and a glass band
	 * round the unit's core. */
	public static MultiblockPattern unitPattern(PurificationUnit u) {
		// The text is filled with the core's name, the tier's enum name and the batch count 16, so
		// a unit at tier IV reads "Energy Hatches (IV or better)". The middle layer rings 'C' with
		// eight glass cells, and 'C' resolves through CORES to either the unit's own core or the
		// UV lamp casing.
		return new MultiblockPattern(u.id,
				("3 x 3 x 3. Floor and roof: Treatment Works Casing, the controller in the middle of the floor's"
						+ " front row. The middle layer: a band of glass (plain or any tiered glass) round a %s."
						+ " Casings can hold Input and Output Hatches and Buses, Energy Hatches (%s or better) and"
						+ " a Maintenance Port. It runs up to %d batches at once as far as the Energy Hatch's"
						+ " voltage covers them.").formatted(u.coreName, u.tier.name(), 16),
				UNITS.get(u),
				Map.of('X', MultiblockPattern.Part.casingOrHatch(PURIFICATION_CASING),
						'G', GlassTier.part(),
						'C', MultiblockPattern.Part.of(CORES.get(u))),
				new String[]{"XKX", "XXX", "XXX"},
				new String[]{"GGG", "GCG", "GGG"},
				new String[]{"XXX", "XXX", "XXX"});
	}

	/**
	 * Returns the same memoized supplier the unit's block was built with, so the pattern is built
	 * at most once, however it is reached.
	 */
	public static Supplier<MultiblockPattern> unitPatternOf(PurificationUnit u) {
		return UNIT_PATTERNS.get(u);
	}

	private RefiningBlocks() {}

	/**
	 * The three registers must be hooked to the mod event bus before it fires. The remaining calls
	 * add the creative tab, capability and data map listeners and hand RefiningInfo's entries to
	 * the index.
	 */
	public static void register(IEventBus modEventBus) {
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		BLOCK_ENTITIES.register(modEventBus);
		modEventBus.addListener(RefiningBlocks::addToCreativeTab);
		modEventBus.addListener(RefiningBlocks::registerCapabilities);
		modEventBus.addListener(RefiningDataMaps::register);
		IndexInfo.register(RefiningInfo::entries);
	}

	private static void registerCapabilities(RegisterCapabilitiesEvent event) {
		// Items go through the cover-aware wrapper, fluids straight to the machine's handler.
		event.registerBlockEntity(Capabilities.Item.BLOCK, UNIT_ENTITY.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(Capabilities.Fluid.BLOCK, UNIT_ENTITY.get(),
				(be, side) -> be.fluidHandler());
		// The neutron activator's entity gets the same two capabilities as the other machines,
		// each lookup building a fresh wrapper for the queried side.
		event.registerBlockEntity(Capabilities.Item.BLOCK, ACTIVATOR_ENTITY.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(Capabilities.Fluid.BLOCK, ACTIVATOR_ENTITY.get(),
				(be, side) -> be.fluidHandler());
	}

	private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Only the main tab is filled; for any other tab the method returns at once.
		if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
		// The tab order is: unit controllers, the three other controllers, casings, parts and
		// cores, refining items, then each ore's milled item followed by its concentrate.
		UNIT_ITEMS.values().forEach(item -> event.accept(item.get()));
		for (DeferredItem<BlockItem> item : List.of(BALL_MILL_ITEM, FLOTATION_CELL_ITEM, NEUTRON_ACTIVATOR_ITEM))
			event.accept(item.get());
		BLOCK_ITEMS.forEach(item -> event.accept(item.get()));
		REFINING_ITEMS.values().forEach(item -> event.accept(item.get()));
		for (FlotationOre ore : FlotationOre.values()) {
			event.accept(MILLED.get(ore).get());
			event.accept(CONCENTRATES.get(ore).get());
		}
	}

	/** The unit's controller item. */
	public static Item controllerItem(PurificationUnit unit) {
		// Like item, this needs the item registry to be filled; every unit has an entry.
		return UNIT_ITEMS.get(unit).get();
	}
}
