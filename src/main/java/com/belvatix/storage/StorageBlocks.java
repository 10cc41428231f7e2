/*
 * Creates deferred registers for blocks, items, block entity types and menus in the belvatix
 * namespace, and fills them in the static initializer with the crates, tanks, fluid silo parts and
 * safe. The resulting handles are kept in per-tier EnumMaps and constants. register must be given
 * the mod event bus so the registers fire, and it adds two listeners: one exposes item and fluid
 * capabilities from the block entities, the other fills the main creative tab. The registration
 * suppliers are lazy, so the get() calls inside them run only when the registry events fire, after
 * the static block has filled every map.
 */
package com.belvatix.storage;

import com.belvatix.registry.ModCreativeTabs;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

/** Registers the storage blocks: crates, tanks, the fluid silo and the safe. */
public final class StorageBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "belvatix");

    /**
     * Filled in the static block; EnumMap values iterate in enum declaration order, which sets the
     * order of creative tab entries and of the blocks passed to the shared entity types.
     */
    public static final Map<CrateTier, DeferredBlock<CrateBlock>> CRATES = new EnumMap<>(CrateTier.class);
    public static final Map<CrateTier, DeferredItem<BlockItem>> CRATE_ITEMS = new EnumMap<>(CrateTier.class);

    /** One entity type serves every crate block. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateBlockEntity>> CRATE_ENTITY;

    public static final DeferredHolder<MenuType<?>, MenuType<CrateMenu>> CRATE_MENU;

    public static final Map<TankKind, DeferredBlock<Block>> TANK_CASINGS = new EnumMap<>(TankKind.class);
    public static final Map<TankKind, DeferredBlock<TankValveBlock>> TANK_VALVES = new EnumMap<>(TankKind.class);
    public static final Map<TankKind, DeferredItem<BlockItem>> TANK_CASING_ITEMS = new EnumMap<>(TankKind.class);
    public static final Map<TankKind, DeferredItem<BlockItem>> TANK_VALVE_ITEMS = new EnumMap<>(TankKind.class);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankValveBlockEntity>> TANK_VALVE_ENTITY;

    public static final DeferredBlock<Block> SILO_CASING;
    public static final DeferredItem<BlockItem> SILO_CASING_ITEM;
    public static final DeferredBlock<SiloValveBlock> SILO_VALVE;
    public static final DeferredItem<BlockItem> SILO_VALVE_ITEM;
    public static final DeferredBlock<SiloControllerBlock> SILO_CONTROLLER;
    public static final DeferredItem<BlockItem> SILO_CONTROLLER_ITEM;
    public static final Map<SiloTier, DeferredBlock<SiloCoreBlock>> SILO_CORES = new EnumMap<>(SiloTier.class);
    public static final Map<SiloTier, DeferredItem<BlockItem>> SILO_CORE_ITEMS = new EnumMap<>(SiloTier.class);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SiloControllerBlockEntity>> SILO_CONTROLLER_ENTITY;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SiloValveBlockEntity>> SILO_VALVE_ENTITY;

    public static final DeferredBlock<SafeBlock> SAFE;
    public static final DeferredItem<BlockItem> SAFE_ITEM;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SafeBlockEntity>> SAFE_ENTITY;

    static {
        for (var tier : CrateTier.values()) {
            // Wooden crates get wood colour and sound with hardness 2.0 and resistance 3.0; every
            // other tier is metal with 4.0 and 6.0.
            boolean wood = tier == CrateTier.WOODEN;
            var block = BLOCKS.registerBlock(tier.id, p -> new CrateBlock(p, tier),
                    p -> p.mapColor(wood ? MapColor.WOOD : MapColor.METAL)
                            .strength(wood ? 2.0f : 4.0f, wood ? 3.0f : 6.0f)
                            .sound(wood ? SoundType.WOOD : SoundType.METAL));
            CRATES.put(tier, block);
            // Crate items are Nesting.StorageItem instances that stack to one; block.get() is
            // called only when the item is built, after the blocks are registered.
            CRATE_ITEMS.put(tier, ITEMS.registerItem(tier.id, p -> new Nesting.StorageItem(block.get(), p),
                    p -> p.stacksTo(1).useBlockDescriptionPrefix()));
        }
        CRATE_ENTITY = BLOCK_ENTITIES.register("crate", () -> new BlockEntityType<>(
                CrateBlockEntity::new, CRATES.values().stream().map(DeferredHolder::get).toArray(Block[]::new)));
        // The single crate menu type, registered under the id steel_crate.
        CRATE_MENU = MENUS.register("steel_crate", () -> new MenuType<>(
                CrateMenu::new, FeatureFlags.VANILLA_SET));

        for (var kind : TankKind.values()) {
            boolean wood = kind == TankKind.WOODEN;
            // A kind's casing and valve share the same settings: hardness 2.0 for wood and 5.0 for
            // metal, with resistance 6.0 for both.
            var casing = BLOCKS.registerSimpleBlock(kind.casingId(),
                    p -> p.mapColor(wood ? MapColor.WOOD : MapColor.METAL)
                            .strength(wood ? 2.0f : 5.0f, 6.0f)
                            .sound(wood ? SoundType.WOOD : SoundType.METAL));
            var valve = BLOCKS.registerBlock(kind.valveId(), p -> new TankValveBlock(p, kind),
                    p -> p.mapColor(wood ? MapColor.WOOD : MapColor.METAL)
                            .strength(wood ? 2.0f : 5.0f, 6.0f)
                            .sound(wood ? SoundType.WOOD : SoundType.METAL));
            TANK_CASINGS.put(kind, casing);
            TANK_VALVES.put(kind, valve);
            TANK_CASING_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(casing));
            TANK_VALVE_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(valve));
        }
        // As with crates, one valve entity type covers every tank kind's valve block.
        TANK_VALVE_ENTITY = BLOCK_ENTITIES.register("tank_valve", () -> new BlockEntityType<>(
                TankValveBlockEntity::new,
                TANK_VALVES.values().stream().map(DeferredHolder::get).toArray(Block[]::new)));

        // Silo parts are metal with hardness 5.0 and resistance 6.0, and drop only when mined with
        // the correct tool.
        SILO_CASING = BLOCKS.registerSimpleBlock("silo_casing",
                p -> p.mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL));
        SILO_CASING_ITEM = ITEMS.registerSimpleBlockItem(SILO_CASING);
        SILO_VALVE = BLOCKS.registerBlock("silo_valve", SiloValveBlock::new,
                p -> p.mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL));
        SILO_VALVE_ITEM = ITEMS.registerSimpleBlockItem(SILO_VALVE);
        SILO_CONTROLLER = BLOCKS.registerBlock("fluid_silo_controller", SiloControllerBlock::new,
                p -> p.mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL));
        SILO_CONTROLLER_ITEM = ITEMS.registerSimpleBlockItem(SILO_CONTROLLER);
        for (var tier : SiloTier.values()) {
            // Each core block id comes from SiloTier.id, for example silo_core_1 for BASIC.
            var core = BLOCKS.registerBlock(tier.id(), p -> new SiloCoreBlock(p, tier),
                    p -> p.mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL));
            SILO_CORES.put(tier, core);
            SILO_CORE_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(core));
        }
        SILO_CONTROLLER_ENTITY = BLOCK_ENTITIES.register("fluid_silo_controller",
                () -> new BlockEntityType<>(SiloControllerBlockEntity::new, SILO_CONTROLLER.get()));
        SILO_VALVE_ENTITY = BLOCK_ENTITIES.register("silo_valve",
                () -> new BlockEntityType<>(SiloValveBlockEntity::new, SILO_VALVE.get()));

        // Hardness 8.0, with explosion resistance 1200, far above the 6.0 of the other metal
        // blocks here.
        SAFE = BLOCKS.registerBlock("safe", SafeBlock::new,
                p -> p.mapColor(MapColor.METAL).strength(8.0f, 1200.0f)
                        .requiresCorrectToolForDrops().sound(SoundType.METAL));
        // Like crates, the safe item is a Nesting.StorageItem that stacks to one.
        SAFE_ITEM = ITEMS.registerItem("safe",
                p -> new Nesting.StorageItem(SAFE.get(), p),
                p -> p.stacksTo(1).useBlockDescriptionPrefix());
        SAFE_ENTITY = BLOCK_ENTITIES.register("safe",
                () -> new BlockEntityType<>(SafeBlockEntity::new, SAFE.get()));
    }

    public static void register(IEventBus modEventBus) {
        // Attaches each deferred register to the mod bus; without this, none of the entries above
        // exist at runtime.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        modEventBus.addListener(StorageBlocks::registerCapabilities);
        modEventBus.addListener(StorageBlocks::addToCreativeTab);
    }

    /**
     * Every provider here ignores the side argument, so each block exposes the same handler from
     * all faces.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // One registration serves every crate block; the crate is exposed
        // through a container wrapper.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CRATE_ENTITY.get(),
                (entity, side) -> VanillaContainerWrapper.of(entity));
        // Tank and silo blocks expose the shared fluid storage.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, TANK_VALVE_ENTITY.get(),
                (entity, side) -> entity.handler());
        // The controller exposes its own storage directly.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, SILO_CONTROLLER_ENTITY.get(),
                (entity, side) -> entity.storage());
        // A silo valve returns its controller's storage, or the empty fallback when it is not part
        // of a silo.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, SILO_VALVE_ENTITY.get(),
                (entity, side) -> entity.handler());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tabs other than the main one are left untouched.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Entries go in this order: crates by tier, each tank kind's casing then valve, the silo
        // controller, casing and valve, cores by tier, then the safe.
        CRATE_ITEMS.values().forEach(item -> event.accept(item.get()));
        for (var kind : TankKind.values()) {
            event.accept(TANK_CASING_ITEMS.get(kind).get());
            event.accept(TANK_VALVE_ITEMS.get(kind).get());
        }
        event.accept(SILO_CONTROLLER_ITEM.get());
        event.accept(SILO_CASING_ITEM.get());
        event.accept(SILO_VALVE_ITEM.get());
        SILO_CORE_ITEMS.values().forEach(item -> event.accept(item.get()));
        event.accept(SAFE_ITEM.get());
    }

    /**
     * Not instantiable from outside; all members are static.
     */
    private StorageBlocks() {
    }
}
