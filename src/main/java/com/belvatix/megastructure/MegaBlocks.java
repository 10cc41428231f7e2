/*
 * Registers the megastructure tier's content through three deferred registers under the "belvatix"
 * namespace: the simple mega items, the part and controller blocks with their block items, and one
 * block entity type per controller. Each machine has parts built by part(), a controller built by
 * controller() whose block entity type is looked up lazily, and a memoized MultiblockPattern. Both
 * helpers collect block items into BLOCK_ITEMS, which addToCreativeTab later feeds to the main tab
 * along with MEGA_ITEMS. register(IEventBus) must run so the entries are created, and every get()
 * on a holder only resolves after that.
 */
package com.belvatix.megastructure;

import com.google.common.base.Suppliers;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.index.IndexInfo;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block and machine the megastructure tier adds. */
public final class MegaBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /**
     * Holds one BlockEntityType per controller; each type is built only when the registry resolves
     * it, so its block supplier can call get() on the controller there.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /** Every mega item, by kind. */
    public static final Map<MegaItem, DeferredItem<Item>> MEGA_ITEMS = new EnumMap<>(MegaItem.class);

    static {
        // Static initializers run in textual order, so the mega items enter ITEMS before any block
        // item declared below. EnumMap keeps them in enum order for later iteration.
        for (MegaItem each : MegaItem.values()) {
            MEGA_ITEMS.put(each, ITEMS.registerSimpleItem(each.id));
        }
    }

    /** Every mega block item, for the creative tab. */
    private static final List<DeferredItem<BlockItem>> BLOCK_ITEMS = new ArrayList<>();

    // --- Antimatter reactor ---
    public static final DeferredBlock<Block> ANNIHILATION_CASING = part(
            "annihilation_casing",
            p -> metal(p)
    );
    /**
     * The supplier reads the entity type only when called, after the field below has been set; the
     * qualified name lets the lambda refer to a field declared later.
     */
    public static final DeferredBlock<MultiblockControllerBlock> ANTIMATTER_REACTOR = controller(
            "antimatter_reactor",
            () -> MegaBlocks.ANTIMATTER_REACTOR_ENTITY.get()
    );
    /**
     * The type accepts only the controller block, which is resolved when the registry builds it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntimatterReactorBlockEntity>>
            ANTIMATTER_REACTOR_ENTITY = BLOCK_ENTITIES.register("antimatter_reactor",
            () -> new BlockEntityType<>(AntimatterReactorBlockEntity::new, ANTIMATTER_REACTOR.get()));
    /**
     * Memoized so the pattern is built once, on first get(), when the deferred blocks it names
     * already exist. Layers run from the floor up, and each floor's first row is the front row,
     * with K marking the controller. Going by the pattern texts, a space must stay empty and a dot
     * accepts anything.
     */
    public static final Supplier<MultiblockPattern> ANTIMATTER_REACTOR_PATTERN = Suppliers.memoize(() -> {
        // A 5 x 5 x 5 shell round a hollow 3 x 3 x 3 bottle; every casing can hold hatches.
        String[] solid = {"XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"};
        // Casing ring round a 3 x 3 gap; three of these stacked make the 3 x 3 x 3 hollow.
        String[] bottle = {"XXXXX", "X   X", "X   X", "X   X", "XXXXX"};
        // Five layers: floor with the controller at column 2 of the front row, three bottle
        // layers, then the solid roof.
        return new MultiblockPattern("antimatter_reactor",
                "A 5 x 5 x 5 shell of Annihilation Casing with the controller in the middle of the "
                        + "floor's front row, round an empty 3 x 3 x 3 magnetic bottle. Casings can "
                        + "hold Input Hatches (antimatter, and hydrogen, deuterium or tritium) and "
                        + "Dynamo Hatches.",
                ANTIMATTER_REACTOR,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(ANNIHILATION_CASING)),
                new String[] {"XXKXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"},
                bottle, bottle, bottle, solid);
    });

    // --- Swarm launch site ---
    /** How tall the launch rail stands above the site's own floor. */
    public static final int RAIL_HEIGHT = 8;

    public static final DeferredBlock<Block> LAUNCH_SITE_CASING = part(
            "launch_site_casing",
            p -> metal(p)
    );
    /**
     * Light level 7 applies to every state of the rail.
     */
    public static final DeferredBlock<Block> LAUNCH_RAIL = part(
            "launch_rail",
            p -> metal(p).lightLevel(state -> 7)
    );
    public static final DeferredBlock<MultiblockControllerBlock> SWARM_LAUNCH_SITE = controller(
            "swarm_launch_site",
            () -> MegaBlocks.SWARM_LAUNCH_SITE_ENTITY.get()
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SwarmLaunchSiteBlockEntity>>
            SWARM_LAUNCH_SITE_ENTITY = BLOCK_ENTITIES.register("swarm_launch_site",
            () -> new BlockEntityType<>(SwarmLaunchSiteBlockEntity::new, SWARM_LAUNCH_SITE.get()));
    /**
     * One pad layer plus one layer per rail block, so 1 + 8 = 9 layers; each inner array of 5 is
     * replaced in the loop.
     */
    public static final Supplier<MultiblockPattern> SWARM_LAUNCH_SITE_PATTERN = Suppliers.memoize(() -> {
        // A 5 x 5 pad, with one rail block in its centre column per layer above it.
        String[][] layers = new String[1 + RAIL_HEIGHT][5];
        layers[0] = new String[] {"XXKXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"};
        for (int y = 1; y <= RAIL_HEIGHT; y++) {
            // R sits at row 2, column 2, the centre of the 5 x 5 pad; every other cell accepts
            // anything.
            layers[y] = new String[] {".....", ".....", "..R..", ".....", "....."};
        }
        // The description builds in RAIL_HEIGHT, so changing that constant keeps the text and the
        // layer count in step.
        return new MultiblockPattern("swarm_launch_site",
                "A 5 x 5 pad of Launch Site Casing with the controller in the middle of its front "
                        + "row, and a Launch Rail " + RAIL_HEIGHT + " blocks tall standing on the "
                        + "middle of the pad. Casings can hold Energy Hatches (UHV or better), Input "
                        + "Buses (Stellar Collector Modules) and Input Hatches (Metallic Hydrogen "
                        + "Propellant).",
                SWARM_LAUNCH_SITE,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(LAUNCH_SITE_CASING),
                        'R', MultiblockPattern.Part.of(LAUNCH_RAIL)),
                layers);
    });

    // --- Swarm receiver ---
    public static final DeferredBlock<Block> RECEIVER_CASING = part(
            "receiver_casing",
            p -> metal(p)
    );
    public static final DeferredBlock<Block> RECEIVER_PANEL = part(
            "receiver_panel",
            p -> metal(p)
    );
    public static final DeferredBlock<MultiblockControllerBlock> SWARM_RECEIVER = controller(
            "swarm_receiver",
            () -> MegaBlocks.SWARM_RECEIVER_ENTITY.get()
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SwarmReceiverBlockEntity>>
            SWARM_RECEIVER_ENTITY = BLOCK_ENTITIES.register("swarm_receiver",
            () -> new BlockEntityType<>(SwarmReceiverBlockEntity::new, SWARM_RECEIVER.get()));
    public static final Supplier<MultiblockPattern> SWARM_RECEIVER_PATTERN = Suppliers.memoize(() -> {
        // A 5 x 5 floor with a round dish of panels above it.
        String[] floor = {"XXKXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX"};
        // Rows hold 3 + 5 + 5 + 5 + 3 = 21 panels; the four corner cells accept anything.
        String[] dish = {".DDD.", "DDDDD", "DDDDD", "DDDDD", ".DDD."};
        // Two layers only: the floor, then the dish directly on top of it.
        return new MultiblockPattern("swarm_receiver",
                "A 5 x 5 floor of Receiver Casing with the controller in the middle of its front "
                        + "row, under a round dish of 21 Receiver Panels (the dish's four corners "
                        + "may be anything). Casings can hold Dynamo Hatches.",
                SWARM_RECEIVER,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(RECEIVER_CASING),
                        'D', MultiblockPattern.Part.of(RECEIVER_PANEL)),
                floor, dish);
    });

    // --- Singularity compressor ---
    public static final DeferredBlock<Block> SINGULARITY_CASING = part(
            "singularity_casing",
            p -> metal(p)
    );
    public static final DeferredBlock<Block> GRAVITON_COIL = part(
            "graviton_coil",
            p -> metal(p).lightLevel(state -> 7)
    );
    public static final DeferredBlock<MultiblockControllerBlock> SINGULARITY_COMPRESSOR = controller(
            "singularity_compressor",
            () -> MegaBlocks.SINGULARITY_COMPRESSOR_ENTITY.get()
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SingularityCompressorBlockEntity>>
            SINGULARITY_COMPRESSOR_ENTITY = BLOCK_ENTITIES.register("singularity_compressor",
            () -> new BlockEntityType<>(SingularityCompressorBlockEntity::new, SINGULARITY_COMPRESSOR.get()));
    /**
     * Seven layers: floor with the controller at column 3 of the front row, two hollow walls, the
     * coil ring as layer 3 (the middle), two more walls, and a solid roof.
     */
    public static final Supplier<MultiblockPattern> SINGULARITY_COMPRESSOR_PATTERN = Suppliers.memoize(() -> {
        // A 7 x 7 x 7 shell of casing; its middle layer carries a ring of 16 graviton coils
        // round the empty void.
        String[] solid = {"XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX"};
        String[] wall  = {"XXXXXXX", "X     X", "X     X", "X     X", "X     X", "X     X", "XXXXXXX"};
        // Rows 1 and 5 carry 5 coils each and rows 2 to 4 carry 2, giving 10 + 6 = 16 coils round
        // a 3 x 3 empty core.
        String[] ring  = {"XXXXXXX", "XGGGGGX", "XG   GX", "XG   GX", "XG   GX", "XGGGGGX", "XXXXXXX"};
        return new MultiblockPattern("singularity_compressor",
                "A 7 x 7 x 7 shell of Singularity Casing with the controller in the middle of the "
                        + "floor's front row. Inside it is empty but for a ring of 16 Graviton Coils "
                        + "round the middle layer, where the seed is held. Casings can hold Energy "
                        + "Hatches (SV or better), Input Buses (the seed and the batch), Input "
                        + "Hatches (Strange Matter, the stabilizer) and Output Buses.",
                SINGULARITY_COMPRESSOR,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(SINGULARITY_CASING),
                        'G', MultiblockPattern.Part.of(GRAVITON_COIL)),
                new String[] {"XXXKXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX"},
                wall, wall, ring, wall, wall, solid);
    });

    /**
     * Shared by every part and controller: hardness 8, blast resistance 1200, and no drops without
     * the correct tool.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(8f, 1200f).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK);
    }

    /** The controller glows while it is lit. */
    private static BlockBehaviour.Properties lit(BlockBehaviour.Properties p) {
        // Reads MachineBlock.LIT from the state, so it only fits blocks whose state carries that
        // property; lit gives 12, unlit 0.
        return metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 12 : 0);
    }

    /**
     * Registers a plain Block using the given properties operator and records its block item for
     * the creative tab.
     */
    private static DeferredBlock<Block> part(String id, UnaryOperator<BlockBehaviour.Properties> properties) {
        DeferredBlock<Block> block = BLOCKS.registerSimpleBlock(id, properties);
        BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        return block;
    }

    private static DeferredBlock<MultiblockControllerBlock> controller(
            String id, Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
        // The entity type supplier goes to the block unresolved; MegaBlocks::lit adds the metal
        // properties plus the LIT-driven light.
        DeferredBlock<MultiblockControllerBlock> block = BLOCKS.registerBlock(
                id, p -> new MultiblockControllerBlock(p, type), MegaBlocks::lit);
        BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        return block;
    }

    /** The registered item for a mega item kind. */
    public static Item item(MegaItem item) {
        // The static block fills MEGA_ITEMS for every MegaItem, so any non-null kind has an entry;
        // get() works only after registration.
        return MEGA_ITEMS.get(item).get();
    }

    /**
     * The blocks that can process each kind of {@link AdvancedProcess} this tier adds.
     */
    public static Map<AdvancedProcess, List<Block>> stations() {
        // Each call returns a new map; LinkedHashMap keeps insertion order. The only process
        // mapped so far is singularity compressing, to its compressor block.
        Map<AdvancedProcess, List<Block>> stations = new LinkedHashMap<>();
        stations.put(AdvancedProcess.SINGULARITY_COMPRESSING, List.of(SINGULARITY_COMPRESSOR.get()));
        return stations;
    }

    /**
     * Attaches the three registers to the mod bus, adds the creative tab listener and hands
     * MegaInfo::entries to the index; call it once, with the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(MegaBlocks::addToCreativeTab);
        IndexInfo.register(MegaInfo::entries);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main tab receives these entries; every other tab returns at once.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Block items go first, in the order their fields were declared, then mega items in enum
        // order.
        BLOCK_ITEMS.forEach(each -> event.accept(each.get()));
        MEGA_ITEMS.values().forEach(item -> event.accept(item.get()));
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private MegaBlocks() {}
}
