package com.belvatix.depot;

import com.belvatix.block.MachineBlock;
import com.belvatix.cover.CoverSettings;
import com.belvatix.cover.CoverType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModCreativeTabs;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The depot feature wiring — the desks, their cover settings, satchels, menus, creative tab.
    One register entry point that hooks everything onto the mod bus. */
public final class DepotRegistry {
	/**
	 * All four registers share the "belvatix" namespace, so the desks may reuse the path
	 * "depot_desk" or "drafting_desk" across blocks, items, block entities and menus. Each
	 * registry keeps its own names.
	 */
	private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
	private static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "belvatix");

	/** The depot desk — block, item, block entity and menu. Lights up while lit. */
	public static final DeferredBlock<DepotDeskBlock> DESK =
			BLOCKS.registerBlock("depot_desk",
					DepotDeskBlock::new,
					p -> p.mapColor(MapColor.METAL)
							.strength(5.0f, 6.0f)
							.requiresCorrectToolForDrops()
							.sound(SoundType.METAL)
							.lightLevel(s -> s.getValue(MachineBlock.LIT) ? 7 : 0));
	/**
	 * The block item takes the block's registry name, so the item id is also "depot_desk".
	 */
	public static final DeferredItem<BlockItem> DESK_ITEM =
			ITEMS.registerSimpleBlockItem(DESK);

	/**
	 * DESK.get() runs inside the supplier, so the block is resolved only when block entity types
	 * are registered, after blocks exist.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DepotDeskBlockEntity>> DESK_ENTITY =
			BLOCK_ENTITIES.register("depot_desk",
					() -> new BlockEntityType<>(DepotDeskBlockEntity::new, DESK.get()));

	/**
	 * This menu type's client factory reads the extra buffer written by openMenu.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<DepotDeskMenu>> DESK_MENU =
			MENUS.register("depot_desk", () -> IMenuTypeExtension.create(DepotDeskMenu::new));

	/** The drafting desk — block, item, block entity and menu, with the same
	    block properties as the depot desk. */
	public static final DeferredBlock<DraftingDeskBlock> DRAFTING_DESK =
			BLOCKS.registerBlock("drafting_desk",
					DraftingDeskBlock::new,
					p -> p.mapColor(MapColor.METAL)
							.strength(5.0f, 6.0f)
							.requiresCorrectToolForDrops()
							.sound(SoundType.METAL)
							.lightLevel(s -> s.getValue(MachineBlock.LIT) ? 7 : 0));
	public static final DeferredItem<BlockItem> DRAFTING_DESK_ITEM =
			ITEMS.registerSimpleBlockItem(DRAFTING_DESK);

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DraftingDeskBlockEntity>> DRAFTING_ENTITY =
			BLOCK_ENTITIES.register("drafting_desk",
					() -> new BlockEntityType<>(DraftingDeskBlockEntity::new, DRAFTING_DESK.get()));

	public static final DeferredHolder<MenuType<?>, MenuType<DraftingDeskMenu>> DRAFTING_MENU =
			MENUS.register("drafting_desk", () -> IMenuTypeExtension.create(DraftingDeskMenu::new));

	/** The portable desks — one per reach tier, each with its own voltage tier
	    and energy capacity. */
	public static final Map<DepotTier, DeferredItem<DepotSatchelItem>> SATCHELS =
			new EnumMap<>(DepotTier.class);

	static {
		// Capacity quadruples per tier: 100,000, then 400,000, then 1,600,000.
		satchel(DepotTier.LV, VoltageTier.LV, 100_000L);
		satchel(DepotTier.MV, VoltageTier.MV, 400_000L);
		satchel(DepotTier.HV, VoltageTier.HV, 1_600_000L);
	}

	/**
	 * The map key and the registry name both come from reach, so each tier may be registered only
	 * once.
	 */
	private static void satchel(DepotTier reach, VoltageTier tier, long capacity) {
		SATCHELS.put(reach, ITEMS.registerItem(satchelId(reach),
				p -> new DepotSatchelItem(p, tier, capacity, reach)));
	}

	/** The registry name for a satchel tier. */
	public static String satchelId(DepotTier reach) {
		// Locale.ROOT keeps the lowercasing independent of the server locale, so DepotTier.MV
		// always gives "mv_depot_satchel".
		return reach.name().toLowerCase(Locale.ROOT) + "_depot_satchel";
	}

	public static final DeferredHolder<MenuType<?>, MenuType<SatchelMenu>> SATCHEL_MENU =
			MENUS.register("depot_satchel", () -> IMenuTypeExtension.create(SatchelMenu::new));

	/**
	 * Call this once, while the mod is being built, so the deferred registers are attached before
	 * registry events fire.
	 */
	public static void register(IEventBus modBus) {
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		MENUS.register(modBus);
		DepotTags.register(modBus);
		DepotNet.register(modBus);
		// readout covers gain the depot stock settings
		CoverSettings.extend(CoverType.READOUT, DepotStock.SETTINGS);
		// depot settings become a source for cover settings
		CoverSettings.addSource(DepotSettings.SOURCE);

		modBus.addListener(DepotRegistry::addToCreativeTab);
	}

	private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Tabs other than the main tab get none of the depot items.
		if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
			return;
		}
		event.accept(DESK_ITEM.get());
		event.accept(DRAFTING_DESK_ITEM.get());
		// EnumMap iterates in DepotTier declaration order, so the satchels are listed from lowest
		// to highest tier.
		SATCHELS.values().forEach(i -> event.accept(i.get()));
	}

	/** The cover type used for depot tags. */
	static CoverType lvTag() {
		return CoverType.DEPOT_TAG;
	}

	private DepotRegistry() {}
}
