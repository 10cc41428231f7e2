/*
 * Declares and registers this mod's quality-of-life content: creative-only source blocks,
 * machines, tools, foods, crop items, construction foam, a crafting station and the data
 * components and menu they use. Every entry is a deferred holder that resolves only after the game
 * has built its registries, so a lambda that calls get() on another holder must not run before
 * then. register(IEventBus) is the single entry point: it attaches the registers to the mod bus
 * and adds the capability and creative-tab listeners plus two game-bus handlers. The capability
 * wiring decides which handler each block entity exposes, and the creative tab lists every item
 * registered through ITEMS.
 */
package com.belvatix.qol;

import com.mojang.serialization.Codec;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.registry.ModCreativeTabs;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

/**
 * Quality-of-life blocks and items. Also hosts the shared registers and the
 * capability/listener wiring.
 */
public final class QolBlocks {

    /**
     * Only static registration state lives here, so instances are never needed.
     */
    private QolBlocks() {}

    /**
     * All four registers share the "belvatix" namespace. Entries only reach the game once
     * register(IEventBus) has attached them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    // --- Creative-only sources: unbreakable, no loot table. ---

    public static final DeferredBlock<CreativeBlock> CREATIVE_ENERGY_SOURCE =
            creative("creative_energy_source", CreativeBlock.Kind.ENERGY);
    public static final DeferredBlock<CreativeBlock> CREATIVE_TANK =
            creative("creative_tank", CreativeBlock.Kind.TANK);
    public static final DeferredBlock<CreativeBlock> CREATIVE_CHEST =
            creative("creative_chest", CreativeBlock.Kind.CHEST);

    /**
     * Groups the three creative sources so callers can iterate them without naming each holder;
     * the order is energy, tank, chest.
     */
    public static final List<DeferredBlock<CreativeBlock>> CREATIVE =
            List.of(CREATIVE_ENERGY_SOURCE, CREATIVE_TANK, CREATIVE_CHEST);

    /**
     * Each call registers a CreativeBlock under the given id, binding the kind at construction
     * time; a hardness of -1 is what the game treats as unbreakable, and the 3,600,000 resistance
     * keeps explosions from removing it.
     */
    private static DeferredBlock<CreativeBlock> creative(String id, CreativeBlock.Kind kind) {
        return BLOCKS.registerBlock(id, props -> new CreativeBlock(props, kind), props ->
                props.mapColor(MapColor.COLOR_MAGENTA).strength(-1.0f, 3_600_000.0f)
                        .sound(SoundType.METAL)
                        .noLootTable());
    }

    /**
     * Each simple block item takes its block's id and default item properties, so the item and
     * block share a name.
     */
    public static final DeferredItem<BlockItem> CREATIVE_ENERGY_SOURCE_ITEM =
            ITEMS.registerSimpleBlockItem(CREATIVE_ENERGY_SOURCE);
    public static final DeferredItem<BlockItem> CREATIVE_TANK_ITEM =
            ITEMS.registerSimpleBlockItem(CREATIVE_TANK);
    public static final DeferredItem<BlockItem> CREATIVE_CHEST_ITEM =
            ITEMS.registerSimpleBlockItem(CREATIVE_CHEST);

    /**
     * One block-entity type serves all three creative blocks, and the entity's kind tells them
     * apart. The get() calls sit inside the supplier because the blocks exist only after block
     * registration, and calling them while the class initializes would fail.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeBlockEntity>> CREATIVE_ENTITY =
            BLOCK_ENTITIES.register("creative_block", () -> new BlockEntityType<>(CreativeBlockEntity::new,
                    CREATIVE_ENERGY_SOURCE.get(), CREATIVE_TANK.get(), CREATIVE_CHEST.get()));

    // --- Tools ---

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    /**
     * The persistent codec only accepts 0 to 2 when saved data is decoded, giving three modes; the
     * network codec is a plain variable-length int with no range of its own.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AREA_MODE =
            COMPONENTS.registerComponentType("area_mode", b -> b
                    .persistent(Codec.intRange(0, 2))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Stack size 1 lets each scanner carry its own component state.
     */
    public static final DeferredItem<DiagnosticScannerItem> DIAGNOSTIC_SCANNER =
            ITEMS.registerItem("diagnostic_scanner", DiagnosticScannerItem::new, p -> p.stacksTo(1));

    // --- Printer ---

    static BlockBehaviour.Properties steelProperties(BlockBehaviour.Properties p) {
        // requiresCorrectToolForDrops means breaking the block without a suitable tool yields
        // nothing; hardness 4 and resistance 6 give a sturdy metal feel.
        return p.mapColor(MapColor.METAL).strength(4.0f, 6.0f).requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Properties are shaped by the shared steelProperties method rather than an inline lambda, so
     * other metal blocks can reuse it.
     */
    public static final DeferredBlock<PrinterBlock> PRINTER =
            BLOCKS.registerBlock("printer", PrinterBlock::new, QolBlocks::steelProperties);

    public static final DeferredItem<BlockItem> PRINTER_ITEM =
            ITEMS.registerSimpleBlockItem(PRINTER);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrinterBlockEntity>> PRINTER_ENTITY =
            BLOCK_ENTITIES.register("printer", () -> new BlockEntityType<>(
                    PrinterBlockEntity::new, PRINTER.get()));

    // --- Drying rack ---

    public static final DeferredBlock<DryingRackBlock> DRYING_RACK =
            BLOCKS.registerBlock("drying_rack", DryingRackBlock::new,
                    props -> woodProperties(props).noOcclusion());

    public static final DeferredItem<BlockItem> DRYING_RACK_ITEM =
            ITEMS.registerSimpleBlockItem(DRYING_RACK);

    /**
     * The drying rack's entity type is tied to exactly one block, so only that block can host it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryingRackBlockEntity>> DRYING_RACK_ENTITY =
            BLOCK_ENTITIES.register("drying_rack",
                    () -> new BlockEntityType<>(DryingRackBlockEntity::new, DRYING_RACK.get()));

    // --- Loupe ---

    public static final DeferredItem<LoupeItem> LOUPE =
            ITEMS.registerItem("loupe", LoupeItem::new, p -> p.stacksTo(1));

    // Gauges: thin metal blocks without collision.
    static BlockBehaviour.Properties gaugeProperties(BlockBehaviour.Properties p) {
        // noCollision lets players and mobs walk through the gauge, and noOcclusion keeps faces of
        // neighbouring blocks from being culled behind it.
        return p.mapColor(MapColor.METAL).strength(1.0f, 3.0f).sound(SoundType.METAL)
                .noOcclusion().noCollision();
    }

    /**
     * Both gauges share one block class; the Kind passed at construction is what sets them apart.
     */
    public static final DeferredBlock<GaugeBlock> THERMOMETER =
            BLOCKS.registerBlock("thermometer", p -> new GaugeBlock(p, GaugeBlock.Kind.THERMOMETER),
                    QolBlocks::gaugeProperties);

    public static final DeferredItem<BlockItem> THERMOMETER_ITEM =
            ITEMS.registerSimpleBlockItem(THERMOMETER);

    public static final DeferredBlock<GaugeBlock> TANK_GAUGE =
            BLOCKS.registerBlock("tank_gauge", p -> new GaugeBlock(p, GaugeBlock.Kind.TANK),
                    QolBlocks::gaugeProperties);

    public static final DeferredItem<BlockItem> TANK_GAUGE_ITEM =
            ITEMS.registerSimpleBlockItem(TANK_GAUGE);

    // --- Clipboard ---

    public static final DeferredBlock<ClipboardBlock> CLIPBOARD =
            BLOCKS.registerBlock("clipboard", ClipboardBlock::new,
                    props -> woodProperties(props).noOcclusion().noCollision());

    public static final DeferredItem<BlockItem> CLIPBOARD_ITEM =
            ITEMS.registerSimpleBlockItem(CLIPBOARD);

    /**
     * The clipboard's block entity is a nested Entity class, and the type binds it to the
     * clipboard block only.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClipboardBlock.Entity>> CLIPBOARD_ENTITY =
            BLOCK_ENTITIES.register("clipboard", () -> new BlockEntityType<>(
                    ClipboardBlock.Entity::new, CLIPBOARD.get()));

    // --- Crop seeds & fibres ---

    public static final DeferredItem<Item> COTTON_SEEDS =
            ITEMS.registerSimpleItem("cotton_seeds");
    /**
     * Plain items with default properties; their harvest and crafting behaviour is defined
     * elsewhere.
     */
    public static final DeferredItem<Item> COTTON =
            ITEMS.registerSimpleItem("cotton");
    public static final DeferredItem<Item> FLAX_SEEDS =
            ITEMS.registerSimpleItem("flax_seeds");
    public static final DeferredItem<Item> FLAX =
            ITEMS.registerSimpleItem("flax");
    public static final DeferredItem<Item> LINEN_FIBRE =
            ITEMS.registerSimpleItem("linen_fibre");
    public static final DeferredItem<Item> HEMP_SEEDS =
            ITEMS.registerSimpleItem("hemp_seeds");
    public static final DeferredItem<Item> HEMP =
            ITEMS.registerSimpleItem("hemp");
    public static final DeferredItem<Item> ROPE =
            ITEMS.registerSimpleItem("rope");

    // --- Coffee: a drink granting haste; the glass bottle is returned. ---

    public static final DeferredItem<Item> COFFEE_CHERRIES =
            ITEMS.registerSimpleItem("coffee_cherries");
    public static final DeferredItem<Item> COFFEE_BEANS =
            ITEMS.registerSimpleItem("coffee_beans");

    /**
     * Coffee gives 2 nutrition and 0.2 saturation and is a drink, so food() makes it always
     * edible; 90 seconds becomes 1800 ticks of haste at amplifier 0.
     */
    public static final DeferredItem<Item> COFFEE =
            ITEMS.registerItem("coffee", Item::new,
                    p -> QolCrops.food(p, 2, 0.2f, "minecraft:haste", 90, true));

    // --- Foods ---

    public static final DeferredItem<Item> CHEESE =
            ITEMS.registerItem("cheese", Item::new,
                    p -> QolCrops.food(p, 4, 0.7f, null, 0, false));
    /**
     * Passing a null effect skips the on-consume step in food(), so these foods only restore
     * hunger.
     */
    public static final DeferredItem<Item> BUTTER =
            ITEMS.registerItem("butter", Item::new,
                    p -> QolCrops.food(p, 2, 0.3f, null, 0, false));
    /**
     * The chocolate bar's 20 seconds becomes 400 ticks of speed at amplifier 0, eaten as ordinary
     * food.
     */
    public static final DeferredItem<Item> CHOCOLATE_BAR =
            ITEMS.registerItem("chocolate_bar", Item::new,
                    p -> QolCrops.food(p, 4, 0.4f, "minecraft:speed", 20, false));
    public static final DeferredItem<Item> BUTTERED_TOAST =
            ITEMS.registerItem("buttered_toast", Item::new,
                    p -> QolCrops.food(p, 6, 0.8f, null, 0, false));
    public static final DeferredItem<Item> CHEESE_TOAST =
            ITEMS.registerItem("cheese_toast", Item::new,
                    p -> QolCrops.food(p, 8, 0.9f, null, 0, false));

    // --- Weeds ---

    public static final DeferredItem<Weeds.SprayItem> WEED_KILLER =
            ITEMS.registerItem("weed_killer", Weeds.SprayItem::new,
                    p -> p.durability(32));

    // --- Construction foam ---

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FOAM =
            COMPONENTS.registerComponentType("foam", b -> b
                    .persistent(Codec.intRange(0, 65536))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * A boolean flag stored on the item stack, saved and synced to clients with the plain boolean
     * codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FOAM_FILL =
            COMPONENTS.registerComponentType("foam_fill",
                    b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * This block gets no block item in this class, so it is not among ITEMS' entries and never
     * reaches the creative tab through addToCreativeTab.
     */
    public static final DeferredBlock<ConstructionFoam.FoamBlock> CONSTRUCTION_FOAM =
            BLOCKS.registerBlock("construction_foam", ConstructionFoam.FoamBlock::new, props ->
                    props.mapColor(MapColor.SAND).strength(0.3f)
                            .sound(SoundType.WOOL));

    /**
     * Hardness 3 with resistance 30 makes hardened foam tougher than the soft foam at 0.3, and it
     * drops only with the correct tool.
     */
    public static final DeferredBlock<Block> HARDENED_FOAM =
            BLOCKS.registerSimpleBlock("hardened_foam", props ->
                    props.mapColor(MapColor.QUARTZ).strength(3.0f, 30.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));

    public static final DeferredItem<BlockItem> HARDENED_FOAM_ITEM =
            ITEMS.registerSimpleBlockItem(HARDENED_FOAM);

    /**
     * Hardness 25 and resistance 1200 make reinforced concrete the slowest of these blocks to mine
     * and highly blast resistant.
     */
    public static final DeferredBlock<Block> REINFORCED_CONCRETE =
            BLOCKS.registerSimpleBlock("reinforced_concrete", props ->
                    props.mapColor(MapColor.STONE).strength(25.0f, 1200.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));

    public static final DeferredItem<BlockItem> REINFORCED_CONCRETE_ITEM =
            ITEMS.registerSimpleBlockItem(REINFORCED_CONCRETE);

    /**
     * noOcclusion lets the mesh be seen through without hiding neighbouring faces.
     */
    public static final DeferredBlock<Block> STEEL_MESH =
            BLOCKS.registerSimpleBlock("steel_mesh", props ->
                    props.mapColor(MapColor.METAL).strength(2.0f, 6.0f)
                            .sound(SoundType.CHAIN)
                            .noOcclusion());

    public static final DeferredItem<BlockItem> STEEL_MESH_ITEM =
            ITEMS.registerSimpleBlockItem(STEEL_MESH);

    /**
     * The sprayer stacks to 1, while foam cans stack to 16.
     */
    public static final DeferredItem<ConstructionFoam.SprayerItem> FOAM_SPRAYER =
            ITEMS.registerItem("foam_sprayer", ConstructionFoam.SprayerItem::new, p -> p.stacksTo(1));

    public static final DeferredItem<Item> FOAM_CAN =
            ITEMS.registerSimpleItem("foam_can", p -> p.stacksTo(16));

    // --- Crafting station ---

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "belvatix");

    /**
     * Declared as a static method, so the drying rack and clipboard fields above can use it even
     * though they come first; field initializers run in textual order, methods need no
     * initialization.
     */
    static BlockBehaviour.Properties woodProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.WOOD).strength(2.0f, 3.0f).sound(SoundType.WOOD);
    }

    /**
     * The crafting station uses the wood properties directly, with no occlusion or collision
     * changes.
     */
    public static final DeferredBlock<CraftingStationBlock> CRAFTING_STATION =
            BLOCKS.registerBlock("crafting_station", CraftingStationBlock::new, QolBlocks::woodProperties);

    public static final DeferredItem<BlockItem> CRAFTING_STATION_ITEM =
            ITEMS.registerSimpleBlockItem(CRAFTING_STATION);

    /**
     * A crafting station entity type bound to that one block, used below for the item capability.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CraftingStationBlockEntity>> CRAFTING_STATION_ENTITY =
            BLOCK_ENTITIES.register("crafting_station", () -> new BlockEntityType<>(
                    CraftingStationBlockEntity::new, CRAFTING_STATION.get()));

    /**
     * The menu factory is CraftingStationMenu's constructor, and VANILLA_SET makes the menu
     * available whenever vanilla features are.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CraftingStationMenu>> CRAFTING_STATION_MENU =
            MENUS.register("crafting_station",
                    () -> new MenuType<>(CraftingStationMenu::new, FeatureFlags.VANILLA_SET));

    // --- Registration ---

    // Items in this tag count as creative-only.
    public static final TagKey<Item> CREATIVE_ONLY =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("belvatix", "creative_only"));

    /**
     * Resolves the id inside the belvatix namespace and answers true if the item carries the
     * creative_only tag, or if it is a block item for a CreativeBlock. For example, creative_tank
     * passes through the second test even without the tag; the tag test depends on tags already
     * being bound.
     */
    public static boolean creativeOnly(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("belvatix", id));
        return item.builtInRegistryHolder().is(CREATIVE_ONLY)
                || item instanceof BlockItem block && block.getBlock() instanceof CreativeBlock;
    }

    /**
     * Must be called once during mod construction, while the mod bus still accepts registers;
     * calls made later are too late for the registries.
     */
    public static void register(IEventBus modEventBus) {
        // Attaching each register lets it fill its registry when the registry events fire.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        COMPONENTS.register(modEventBus);
        MENUS.register(modEventBus);
        // Area mining attaches its own registrations to the same mod bus.
        AreaMining.register(modEventBus);
        // Capability and creative-tab events are mod-bus events, so these listeners go on
        // modEventBus.
        modEventBus.addListener(QolBlocks::registerCapabilities);
        modEventBus.addListener(QolBlocks::addToCreativeTab);
        // Right-click and server-tick handling are game events, so they go on the global NeoForge
        // bus instead.
        NeoForge.EVENT_BUS.addListener(StorageModes::onRightClick);
        NeoForge.EVENT_BUS.addListener(DiagnosticScannerItem::onServerTick);
    }

    // Creative blocks expose only the handler that matches their kind.
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Returning null means no capability, so only a TANK-kind creative entity answers fluid
        // queries, on every side.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, CREATIVE_ENTITY.get(),
                (blockEntity, side) -> {
                    return blockEntity.kind() == CreativeBlock.Kind.TANK ? blockEntity.fluidHandler() : null;
                });
        // Likewise, only the CHEST kind yields an item handler; energy sources answer neither
        // query.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CREATIVE_ENTITY.get(),
                (blockEntity, side) -> {
                    return blockEntity.kind() == CreativeBlock.Kind.CHEST ? blockEntity.itemHandler() : null;
                });
        // The printer's handler is rebuilt on each query with the queried side, letting the
        // wrapper apply per-side covers; the cast assumes the printer entity is a
        // MachineBlockEntity.
        event.registerBlockEntity(Capabilities.Item.BLOCK, PRINTER_ENTITY.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        // The station's own container is wrapped directly, and the side is ignored, so every face
        // sees the same slots.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CRAFTING_STATION_ENTITY.get(),
                (blockEntity, side) -> VanillaContainerWrapper.of(blockEntity));
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Content goes only to the mod's main tab; any other tab returns unchanged.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Every item registered through ITEMS is added, including creative-only sources, while
        // blocks without block items are left out.
        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
            event.accept(item.get());
        }
    }
}
