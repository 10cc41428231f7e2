package com.belvatix.workshop;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.cover.CoveredFluidHandler;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.tool.ToolMetal;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for the workshop: its blocks, their items and block entities, the material tools,
 *  the workshop gear, capability registration, and creative-tab membership.
 */
public final class WorkshopBlocks {

    /**
     * All three registers use the mod namespace, and nothing in them is registered until
     * register() attaches them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    public static final DeferredItem<PanItem> PAN = ITEMS.registerItem("prospecting_pan", PanItem::new,
            properties -> properties.durability(256));

    public static final DeferredBlock<SluiceBoxBlock> SLUICE_BOX =
            BLOCKS.registerBlock("sluice_box", SluiceBoxBlock::new, WorkshopBlocks::woodProperties);
    public static final DeferredItem<BlockItem> SLUICE_BOX_ITEM =
            ITEMS.registerSimpleBlockItem(SLUICE_BOX);
    /**
     * This block-entity type may only be placed on the sluice box. SLUICE_BOX.get() sits inside
     * the supplier, so it runs at registration, after the block exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SluiceBoxBlockEntity>> SLUICE_BOX_ENTITY =
            BLOCK_ENTITIES.register("sluice_box", () -> new BlockEntityType<>(SluiceBoxBlockEntity::new, SLUICE_BOX.get()));

	/**
	 * The sawmill: a workshop machine block whose block entity holds a tank
	 *  as well as its slots.
	 */
	public static final DeferredBlock<WorkshopMachineBlock> SAWMILL =
			BLOCKS.registerBlock("sawmill",
					properties -> new WorkshopMachineBlock(properties, WorkshopBlocks.SAWMILL_ENTITY, 0),
					WorkshopBlocks::steelProperties);
	public static final DeferredItem<BlockItem> SAWMILL_ITEM = ITEMS.registerSimpleBlockItem(SAWMILL);
	/**
	 * The sawmill block's factory refers to this field by its qualified name, because a simple
	 * name there would be an illegal forward reference. That lambda only runs at registration, by
	 * which time this field is assigned.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SawmillBlockEntity>> SAWMILL_ENTITY =
			BLOCK_ENTITIES.register("sawmill",
					() -> new BlockEntityType<>(SawmillBlockEntity::new, SAWMILL.get()));

	/**
	 * The backfiller: pours whatever it is given into the hole below it.
	 *  It exposes items only, no fluid.
	 */
	public static final DeferredBlock<BackfillerBlock> BACKFILLER =
			BLOCKS.registerBlock("backfiller", BackfillerBlock::new, WorkshopBlocks::steelProperties);
	public static final DeferredItem<BlockItem> BACKFILLER_ITEM = ITEMS.registerSimpleBlockItem(BACKFILLER);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BackfillerBlockEntity>> BACKFILLER_ENTITY =
			BLOCK_ENTITIES.register("backfiller",
					() -> new BlockEntityType<>(BackfillerBlockEntity::new, BACKFILLER.get()));

	/**
	 * Every tool the workshop casts: one of each kind for every metal that has
	 *  tools. The metal supplies the harvest level and the {@code c:ingots} repair tag.
	 *
	 *  <p>The DeferredItems register themselves; this map only groups them.
	 */
	public static final Map<ToolMetal, Map<ToolMetal.Kind, DeferredItem<Item>>> MATERIAL_TOOLS =
			new EnumMap<>(ToolMetal.class);

	static {
		// This block must stay below MATERIAL_TOOLS, since static initialisation runs in textual
		// order. Every metal gets all five kinds, so metal.itemId(kind) must be unique across
		// metals and kinds, or the register rejects the duplicate.
		for (ToolMetal metal : ToolMetal.withTools()) {
			Map<ToolMetal.Kind, DeferredItem<Item>> kinds = new EnumMap<>(ToolMetal.Kind.class);
			for (ToolMetal.Kind kind : ToolMetal.Kind.values()) {
				kinds.put(kind, ITEMS.registerItem(metal.itemId(kind), Item::new,
						properties -> materialTool(properties, metal, kind)));
			}
			MATERIAL_TOOLS.put(metal, kinds);
		}
	}

	/**
	 * One kind of one metal. A {@link ToolMaterial} per metal is the whole
	 *  shape of it: levels, durability, efficiency, enchantability, repair.
	 */
	public static Item.Properties materialTool(Item.Properties properties, ToolMetal metal,
							ToolMetal.Kind kind) {
		// Only harvest 4 and 3 get their own tiers. Every other value, from 0 to 2 and anything
		// above 4, mines like iron.
		TagKey<Block> incorrectForTier = switch (metal.harvest) {
			case 4 -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
			case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
			default -> BlockTags.INCORRECT_FOR_IRON_TOOL;
		};
		ToolMaterial material = new ToolMaterial(incorrectForTier, metal.durability, metal.speed,
				metal.attackBonus, metal.enchantability,
				TagKey.create(Registries.ITEM, Identifier.parse("c:ingots/" + metal.material)));
		float attack = metal.attack(kind);

		// There is no default, so a new Kind constant will not compile until it is given a case
		// here.
		return switch (kind) {
			case PICKAXE -> properties.pickaxe(material, attack, kind.speed);
			case AXE -> properties.axe(material, attack, kind.speed);
			case SHOVEL -> properties.shovel(material, attack, kind.speed);
			case SWORD -> properties.sword(material, attack, kind.speed);
			case HOE -> properties.hoe(material, attack, kind.speed);
		};
	}

	public static final DeferredItem<WorkshopGear.AerodyneChestplate> AERODYNE_CHESTPLATE =
			ITEMS.registerItem("aerodyne_chestplate", WorkshopGear.AerodyneChestplate::new,
					properties -> WorkshopGear.armour(properties, ArmorType.CHESTPLATE, "aerodyne_chestplate", 8, 3.0F));
	public static final DeferredItem<WorkshopGear.SolarHelmet> SOLAR_HELMET =
			ITEMS.registerItem("solar_helmet", WorkshopGear.SolarHelmet::new,
					properties -> WorkshopGear.armour(properties, ArmorType.HELMET, "solar_helmet", 2, 0.0F));

    static BlockBehaviour.Properties woodProperties(BlockBehaviour.Properties properties) {
        return properties.mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

	static BlockBehaviour.Properties steelProperties(BlockBehaviour.Properties properties) {
		// Steel blocks drop only to the correct tool; wood blocks drop to anything.
		return properties.mapColor(MapColor.METAL).strength(4.0F, 6.0F)
				.requiresCorrectToolForDrops().sound(SoundType.METAL);
	}

    public static void register(IEventBus modEventBus) {
        // Settings come first, and the call does nothing if the file is already registered.
        WorkshopSettings.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        // Capabilities and the creative tab are mod-bus events; the gear handlers below run on the
        // game bus.
        modEventBus.addListener(WorkshopBlocks::registerCapabilities);
        modEventBus.addListener(WorkshopBlocks::addToCreativeTab);
        NeoForge.EVENT_BUS.addListener(WorkshopGear::onPlayerTick);
		NeoForge.EVENT_BUS.addListener(WorkshopGear::onIncomingDamage);

		/* The server is gone: the sawmill forgets what it remembered, so the
		 *  next world starts from scratch. */
		NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) ->
				SawmillBlockEntity.forget());
    }

    /**
     * Item access goes through the covers on every side of every machine; the sluice box
     *  and the sawmill also expose their tank the same way.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each lookup builds a fresh wrapper for the side asked about, so the covers decide access
        // per side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, SLUICE_BOX_ENTITY.get(),
                (blockEntity, side) -> new CoveredContainerWrapper(blockEntity, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, SLUICE_BOX_ENTITY.get(),
                (blockEntity, side) -> CoveredFluidHandler.of(blockEntity, side, blockEntity.tank()));

        event.registerBlockEntity(Capabilities.Item.BLOCK, SAWMILL_ENTITY.get(),
                (blockEntity, side) -> new CoveredContainerWrapper(blockEntity, side));
        // The backfiller gets no fluid capability.
        event.registerBlockEntity(Capabilities.Item.BLOCK, BACKFILLER_ENTITY.get(),
                (blockEntity, side) -> new CoveredContainerWrapper(blockEntity, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, SAWMILL_ENTITY.get(),
                (blockEntity, side) -> CoveredFluidHandler.of(blockEntity, side, blockEntity.tank()));
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main tab is filled, and it gets every item in ITEMS: blocks, tools and gear
        // alike.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
            event.accept(item.get());
        }
    }

    /**
     * Moves what the player offers into a machine slot. The same item tops the slot up;
     * a different item is refused outright rather than swapped. In creative the slot is
     * topped up but the stack the player was holding is left intact.
     */
    static void loadSlot(MachineBlockEntity machine, int slot, ItemStack held, Player player) {
        ItemStack inside = machine.getItem(slot);
        // An empty held stack never matches an occupied slot, so it stops here. With an empty slot
        // it stops at the space check instead.
        if (!inside.isEmpty() && !ItemStack.isSameItemSameComponents(inside, held)) {
            return;
        }
        // An empty slot takes the whole held stack; otherwise only what fits. With 60 of a
        // 64-stack inside and 10 held, space is 4.
        int space = inside.isEmpty() ? held.getCount() : Math.min(held.getCount(), inside.getMaxStackSize() - inside.getCount());
        if (space <= 0) {
            return;
        }
        if (inside.isEmpty()) {
            // This is a copy, so the slot never shares the stack object that is in the player's
            // hand.
            machine.setItem(slot, held.copyWithCount(space));
        } else {
            inside.grow(space);
        }
        // consume leaves the held stack untouched for players with infinite materials, which is
        // the creative case.
        held.consume(space, player);
        // Marks the machine changed so the new contents are saved.
        machine.setChanged();
    }

    private WorkshopBlocks() {
    }
}
