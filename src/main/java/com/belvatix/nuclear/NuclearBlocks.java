/*
 * Declares the nuclear blocks, block items, block entity types and one plain item per NuclearItem
 * constant in three deferred registers under the belvatix namespace. It also lazily builds the
 * multiblock patterns for the pebble-bed and molten-salt reactors. Static fields are initialized
 * top to bottom, so each register must exist before any field that registers into it. Blocks and
 * block entity types refer to each other through deferred holders whose lambdas run only when
 * registration happens, after class initialization is done. register(...) attaches the registers
 * to the mod event bus, adds the creative-tab, capability and data-map listeners, and hands over
 * the index entries.
 */
package com.belvatix.nuclear;

import com.google.common.base.Suppliers;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.index.IndexInfo;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModCreativeTabs;

import java.util.EnumMap;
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

public final class NuclearBlocks {

    /**
     * Shared by every block registration in this class; it is attached to the bus only in
     * register(...).
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /** One registered item per {@link NuclearItem}. */
    public static final Map<NuclearItem, DeferredItem<Item>> NUCLEAR_ITEMS = new EnumMap<>(NuclearItem.class);

    static {
        // Runs after ITEMS and NUCLEAR_ITEMS are set because it sits below them. Each constant's
        // id becomes the item's registry path, so two constants with the same id would clash in
        // the item register.
        for (NuclearItem item : NuclearItem.values()) {
            NUCLEAR_ITEMS.put(item, ITEMS.registerSimpleItem(item.id));
        }
    }

    /**
     * The map holds an entry for every constant, so the lookup never yields null. The Item comes
     * from the deferred holder, so call this only after items are registered.
     */
    public static Item item(NuclearItem item) {
        return NUCLEAR_ITEMS.get(item).get();
    }

    /**
     * Shared look for the machine blocks: metal map colour and sound, hardness 5, blast resistance
     * 12, and no drop unless mined with the right tool.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(5.0F, 12.0F)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /**
     * Adds light level 10 while LIT is true and 0 otherwise. Use it only for blocks whose state
     * has MachineBlock.LIT, since getValue throws for a property the state lacks.
     */
    private static BlockBehaviour.Properties lit(BlockBehaviour.Properties p) {
        return metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 10 : 0);
    }

    // --- Pebble-Bed Reactor ---

    public static final char BED = ' ';

    public static final DeferredBlock<Block> PEBBLE_BED_CASING =
            BLOCKS.registerSimpleBlock("pebble_bed_casing", NuclearBlocks::metal);
    public static final DeferredItem<BlockItem> PEBBLE_BED_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(PEBBLE_BED_CASING);

    /**
     * The entity type is named through the class because a simple-name use inside this lambda
     * would be an illegal forward reference. The lambda runs when the block is created, after the
     * field below has been assigned.
     */
    public static final DeferredBlock<MultiblockControllerBlock> PEBBLE_BED_REACTOR =
            BLOCKS.registerBlock("pebble_bed_reactor",
                    properties -> new MultiblockControllerBlock(properties, NuclearBlocks.PEBBLE_BED_ENTITY),
                    NuclearBlocks::lit);
    public static final DeferredItem<BlockItem> PEBBLE_BED_REACTOR_ITEM =
            ITEMS.registerSimpleBlockItem(PEBBLE_BED_REACTOR);

    /**
     * The reactor is the type's only valid block, resolved from its holder when block entity types
     * are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PebbleBedReactorBlockEntity>>
            PEBBLE_BED_ENTITY = BLOCK_ENTITIES.register("pebble_bed_reactor",
            () -> new BlockEntityType<>(PebbleBedReactorBlockEntity::new,
                    PEBBLE_BED_REACTOR.get()));

    /** 5x5 casing shell, controller in the middle of the front wall's lowest row. */
    private static final String[] SOLID = {"XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"};
    /**
     * A hollow ring: the 3 x 3 middle of each layer is blank, and blank cells are where the
     * pebbles go.
     */
    private static final String[] SHAFT = {"WWWWW", "W   W", "W   W", "W   W", "WWWWW"};
    /**
     * Seven layers: solid, the controller layer with K, four shafts, solid. Only the controller
     * layer and the four shafts are hollow, with 9 blank cells each, so PEBBLE_BED_SIZE counts 5 x
     * 9 = 45.
     */
    private static final String[][] PEBBLE_BED_LAYERS = {
            SOLID, {"WWKWW", "W   W", "W   W", "W   W", "WWWWW"},
            SHAFT, SHAFT, SHAFT, SHAFT, SOLID
    };

    /** Pebbles the shaft holds: the number of empty cells in the layers. */
    public static final int PEBBLE_BED_SIZE =
            (int) java.util.Arrays.stream(PEBBLE_BED_LAYERS)
                    .flatMap(java.util.Arrays::stream)
                    .flatMapToInt(String::chars)
                    .filter(c -> c == ' ')
                    .count();

    /**
     * Memoized, so the pattern is built once on the first get() and every caller shares that
     * instance. 'X' uses Part.casingOrHatch of the casing, 'W' lists both the casing and Reactor
     * Glass, and blank cells have no key entry.
     */
    public static final Supplier<MultiblockPattern> PEBBLE_BED_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("pebble_bed_reactor",
                    "A 5 x 5 shaft, 7 tall. Floor and roof: Pebble Bed Casing; the walls: Pebble Bed "
                            + "Casing or Reactor Glass; the controller in the middle of the front wall's lowest row. The 3 x 3 x "
                            + "5 inside stays empty: the pebbles fill it. Casings and walls can hold Input Buses (fresh pebbles), "
                            + "Output Buses (spent pebbles), Input Hatches (helium), Output Hatches (Hot Helium) and a Maintenance "
                            + "Port.",
                    PEBBLE_BED_REACTOR,
                    Map.of('X', MultiblockPattern.Part.casingOrHatch(PEBBLE_BED_CASING),
                            'W', new MultiblockPattern.Part(
                                    List.of(PEBBLE_BED_CASING, MachineMultiblocks.REACTOR_GLASS),
                                    true)),
                    PEBBLE_BED_LAYERS));

    // --- Molten-Salt Reactor (salt-bath vessel with a graphite core) ---

    public static final char MODERATOR = 'G';

    public static final DeferredBlock<Block> MOLTEN_SALT_CASING =
            BLOCKS.registerSimpleBlock("molten_salt_casing", NuclearBlocks::metal);
    public static final DeferredItem<BlockItem> MOLTEN_SALT_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(MOLTEN_SALT_CASING);

    /**
     * Not built with metal(...): black map colour, deepslate sound, hardness 4 and resistance 8,
     * though it still needs the right tool to drop.
     */
    public static final DeferredBlock<Block> GRAPHITE_MODERATOR =
            BLOCKS.registerSimpleBlock("graphite_moderator",
                    properties -> properties.mapColor(MapColor.COLOR_BLACK)
                            .strength(4.0F, 8.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.DEEPSLATE));
    public static final DeferredItem<BlockItem> GRAPHITE_MODERATOR_ITEM =
            ITEMS.registerSimpleBlockItem(GRAPHITE_MODERATOR);

    /**
     * Named through the class for the same forward-reference reason as the pebble-bed controller,
     * since MOLTEN_SALT_ENTITY is declared below.
     */
    public static final DeferredBlock<MultiblockControllerBlock> MOLTEN_SALT_REACTOR =
            BLOCKS.registerBlock("molten_salt_reactor",
                    properties -> new MultiblockControllerBlock(properties, NuclearBlocks.MOLTEN_SALT_ENTITY),
                    NuclearBlocks::lit);
    public static final DeferredItem<BlockItem> MOLTEN_SALT_REACTOR_ITEM =
            ITEMS.registerSimpleBlockItem(MOLTEN_SALT_REACTOR);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MoltenSaltReactorBlockEntity>>
            MOLTEN_SALT_ENTITY = BLOCK_ENTITIES.register("molten_salt_reactor",
            () -> new BlockEntityType<>(MoltenSaltReactorBlockEntity::new,
                    MOLTEN_SALT_REACTOR.get()));

    /**
     * The layer arrays are made inside the supplier, so nothing is built until the pattern is
     * first requested. The order is solid, controller layer, two vessel layers, solid. The three
     * middle layers each hold a 3 x 3 'G' square, a 27-block moderator core with no blank cells.
     */
    public static final Supplier<MultiblockPattern> MOLTEN_SALT_PATTERN = Suppliers.memoize(() -> {
        String[] solid = {"XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"};
        String[] vessel = {"XXXXX", "XGGGX", "XGGGX", "XGGGX", "XXXXX"};
        return new MultiblockPattern("molten_salt_reactor",
                "A 5 x 5 x 5 vessel of Molten Salt Casing with the controller in the middle of the front "
                        + "wall's lowest row, round a 3 x 3 x 3 block of Graphite Moderator the salt runs through. Casings can "
                        + "hold Input Hatches (fuel salt, Coolant Salt and Thorium Blanket Salt), Output Hatches (spent fuel "
                        + "salt, Hot Coolant Salt, Irradiated Blanket Salt) and a Maintenance Port.",
                MOLTEN_SALT_REACTOR,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(MOLTEN_SALT_CASING),
                        'G', MultiblockPattern.Part.of(GRAPHITE_MODERATOR)),
                solid, new String[]{"XXKXX", "XGGGX", "XGGGX", "XGGGX", "XXXXX"},
                vessel, vessel, solid);
    });

    // --- Decay Tank ---

    public static final DeferredBlock<DecayTankBlock> DECAY_TANK =
            BLOCKS.registerBlock("decay_tank", DecayTankBlock::new,
                    properties -> metal(properties).noOcclusion());
    public static final DeferredItem<BlockItem> DECAY_TANK_ITEM =
            ITEMS.registerSimpleBlockItem(DECAY_TANK);

    /**
     * registerCapabilities resolves this holder with get(), so this registration must be done
     * before capabilities are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecayTankBlockEntity>>
            DECAY_TANK_ENTITY = BLOCK_ENTITIES.register("decay_tank",
            () -> new BlockEntityType<>(DecayTankBlockEntity::new, DECAY_TANK.get()));

    /**
     * Attaching each deferred register lets NeoForge create its entries during registration. The
     * listeners run on later mod-bus events, and the index entries come from NuclearInfo.entries.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(NuclearBlocks::addToCreativeTab);
        modEventBus.addListener(NuclearBlocks::registerCapabilities);
        modEventBus.addListener(NuclearDataMaps::register);
        IndexInfo.register(NuclearInfo::entries);
    }

    /**
     * Exposes the decay tank's handler() as its fluid capability on every side, since the side
     * argument is ignored.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, DECAY_TANK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.handler());
    }

    /**
     * Returns early for every tab but the main one.
     */
    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Block items go in first, in this fixed order. The plain items follow in NuclearItem
        // declaration order, which is the order an EnumMap iterates.
        for (DeferredItem<BlockItem> block : List.of(
                PEBBLE_BED_REACTOR_ITEM, PEBBLE_BED_CASING_ITEM,
                MOLTEN_SALT_REACTOR_ITEM, MOLTEN_SALT_CASING_ITEM, GRAPHITE_MODERATOR_ITEM,
                DECAY_TANK_ITEM)) {
            event.accept(block.get());
        }
        for (DeferredItem<Item> item : NUCLEAR_ITEMS.values()) {
            event.accept(item.get());
        }
    }

    /**
     * Only static registrations; no instances.
     */
    private NuclearBlocks() {
    }
}
