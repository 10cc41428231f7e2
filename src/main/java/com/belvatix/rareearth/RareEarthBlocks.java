/*
 * Registers, through three deferred registers, one simple item for each RareEarthItem constant,
 * five plain metal part blocks, three controller blocks and a single block entity type that all
 * three controllers share. Each controller is tied to a memoized pattern and an AdvancedProcess.
 * Static field order matters: BLOCK_ITEMS must exist before any block is registered, and fields
 * declared further down are reached only through lambdas that run after class setup. register()
 * must be given the mod event bus before anything here is used; it also hooks up the creative tab,
 * the item and fluid capabilities and the info page.
 */
package com.belvatix.rareearth;

import com.google.common.base.Suppliers;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.energy.VoltageTier;
import com.belvatix.index.IndexInfo;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.CoilTier;
import com.belvatix.machine.GlassTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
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
 * Blocks, items and block entity of the rare earth line: three multiblocks, their parts and
 * the intermediate items.
 */
public final class RareEarthBlocks {

    private RareEarthBlocks() {
    }

    /**
     * All three registers use the belvatix namespace, so every id below lives under it.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /** The rare earth items, by kind. */
    public static final Map<RareEarthItem, DeferredItem<Item>> RARE_EARTH_ITEMS =
            new EnumMap<>(RareEarthItem.class);

    static {
        // Runs during class setup, before the block fields below, and puts every constant into the
        // map. Items therefore use the enum's ids and keep its declaration order, because EnumMap
        // iterates in that order.
        for (RareEarthItem item : RareEarthItem.values()) {
            RARE_EARTH_ITEMS.put(item, ITEMS.registerSimpleItem(item.id));
        }
    }

    /**
     * Every constant was put in the map, so the lookup never returns null. The final get()
     * resolves the deferred item, so call this only after the item registry has been filled.
     */
    public static Item item(RareEarthItem item) {
        return RARE_EARTH_ITEMS.get(item).get();
    }

    // ----- blocks -----

    private static final List<DeferredItem<BlockItem>> BLOCK_ITEMS = new ArrayList<>();

    /**
     * Shared base for the part blocks and, through lit(), for the controllers: metal map colour,
     * hardness 5, blast resistance 10, metal sounds, and a drop only when mined with the right
     * tool.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(5f, 10f)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /**
     * Gives light level 9 while the state's LIT property is true and 0 otherwise. Only the
     * controllers use it, since the function reads MachineBlock.LIT from the block state.
     */
    private static BlockBehaviour.Properties lit(BlockBehaviour.Properties p) {
        return metal(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 9 : 0);
    }

    /**
     * The parts are registered before the controllers. Because BLOCK_ITEMS is filled in that
     * order, the creative tab lists the parts first.
     */
    public static final DeferredBlock<Block> DIGESTER_CASING = part("digester_casing");
    public static final DeferredBlock<Block> LEACHING_VAT_CASING = part("leaching_vat_casing");
    public static final DeferredBlock<Block> LEACH_AGITATOR = part("leach_agitator");
    public static final DeferredBlock<Block> CASCADE_CASING = part("cascade_casing");
    public static final DeferredBlock<Block> SETTLER_STAGE = part("settler_stage");

    /**
     * The pattern is passed as a lambda because DIGESTER_PATTERN and the other pattern fields are
     * declared below and are still null while this initializer runs. The lambda reads the field
     * only when it is called later.
     */
    public static final DeferredBlock<ProcessingMultiblockBlock> ACID_DIGESTER =
            controller("acid_digester", () -> RareEarthBlocks.DIGESTER_PATTERN.get(), AdvancedProcess.DIGESTING);
    public static final DeferredBlock<ProcessingMultiblockBlock> LEACHING_VAT =
            controller("leaching_vat", () -> RareEarthBlocks.LEACHING_VAT_PATTERN.get(), AdvancedProcess.LEACHING);
    public static final DeferredBlock<ProcessingMultiblockBlock> EXTRACTION_CASCADE =
            controller("extraction_cascade", () -> RareEarthBlocks.CASCADE_PATTERN.get(),
                    AdvancedProcess.SOLVENT_EXTRACTING);

    /**
     * Registers a block with the metal properties and its block item, and records that item for
     * the creative tab.
     */
    private static DeferredBlock<Block> part(String id) {
        DeferredBlock<Block> block = BLOCKS.registerSimpleBlock(id, RareEarthBlocks::metal);
        BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        return block;
    }

    /**
     * PLANT_ENTITY is read inside the factory lambda, which runs at block registration, after
     * class setup has assigned it. Reading it directly here would pass null, since that field is
     * declared further down.
     */
    private static DeferredBlock<ProcessingMultiblockBlock> controller(
            String id, Supplier<MultiblockPattern> pattern, AdvancedProcess process) {
        // Every station runs at EV.
        DeferredBlock<ProcessingMultiblockBlock> block = BLOCKS.registerBlock(id,
                p -> new ProcessingMultiblockBlock(p, PLANT_ENTITY, pattern, process, VoltageTier.EV),
                RareEarthBlocks::lit);
        BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        return block;
    }

    /**
     * One type covers all three controllers. Its supplier calls get() on the three controller
     * blocks, so it can only run once those blocks are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LanthanidePlantBlockEntity>>
            PLANT_ENTITY = BLOCK_ENTITIES.register("lanthanide_plant", () -> new BlockEntityType<>(
                    LanthanidePlantBlockEntity::new,
                    ACID_DIGESTER.get(), LEACHING_VAT.get(), EXTRACTION_CASCADE.get()));

    // ----- patterns -----

    public static final Supplier<MultiblockPattern> DIGESTER_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "acid_digester",
            "3 x 3 x 3. Floor and roof: Digester Casing, the controller in the middle of the "
                    + "floor's front row. The middle layer: eight heating coils (any kind) round an "
                    + "empty pot. The coolest coil sets its heat, as in the Electric Blast Furnace. "
                    + "Casings can hold Input Buses (ore), Input Hatches (acid), Output Buses and "
                    + "Hatches, Energy Hatches (EV or better) and a Maintenance Port.",
            ACID_DIGESTER,
            Map.of(
                    'X', MultiblockPattern.Part.casingOrHatch(DIGESTER_CASING),
                    'C', CoilTier.part()),
            new String[]{"XKX", "XXX", "XXX"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"XXX", "XXX", "XXX"}));

    /**
     * Suppliers.memoize builds the pattern on the first get() and returns the same object
     * afterwards. The layers run from the floor up, and each string is a row starting from the
     * front. K marks the controller's place, and spaces are the cells the text calls empty. The
     * top layer "X X" leaves the tub open.
     */
    public static final Supplier<MultiblockPattern> LEACHING_VAT_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "leaching_vat",
            "A 3 x 3 tub, 3 tall, open at the top. The floor: Leaching Vat Casing round a Leach "
                    + "Agitator in the middle, the controller in the middle of the front row. Above "
                    + "it casing corners with glass (plain or tiered) between them round an empty "
                    + "middle, then a ring of casings. Casings can hold Input Buses and Hatches, "
                    + "Output Buses and Hatches, Energy Hatches (EV or better) and a Maintenance Port.",
            LEACHING_VAT,
            Map.of(
                    'X', MultiblockPattern.Part.casingOrHatch(LEACHING_VAT_CASING),
                    'A', MultiblockPattern.Part.of(LEACH_AGITATOR),
                    'G', GlassTier.part()),
            new String[]{"XKX", "XAX", "XXX"},
            new String[]{"XGX", "G G", "XGX"},
            new String[]{"XXX", "X X", "XXX"}));

    /**
     * Each layer has five rows, front to back. In the middle layer the front and back rows are all
     * casing, and the three "GSG" rows give the three settler stages with glass on either side.
     */
    public static final Supplier<MultiblockPattern> CASCADE_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "extraction_cascade",
            "3 wide, 3 tall, 5 deep, of Cascade Casing with the controller in the middle of the "
                    + "bottom front row. The middle layer: three Settler Stages in a row front to "
                    + "back, a window of glass (plain or tiered) either side of each. Casings can "
                    + "hold Input Hatches (the feed, the extractant, water), Output Hatches (one for "
                    + "each fluid out), Energy Hatches (EV or better) and a Maintenance Port.",
            EXTRACTION_CASCADE,
            Map.of(
                    'X', MultiblockPattern.Part.casingOrHatch(CASCADE_CASING),
                    'S', MultiblockPattern.Part.of(SETTLER_STAGE),
                    'G', GlassTier.part()),
            new String[]{"XKX", "XXX", "XXX", "XXX", "XXX"},
            new String[]{"XXX", "GSG", "GSG", "GSG", "XXX"},
            new String[]{"XXX", "XXX", "XXX", "XXX", "XXX"}));

    /** The processes the three stations run. */
    public static final List<AdvancedProcess> PROCESSES = List.of(
            AdvancedProcess.DIGESTING, AdvancedProcess.LEACHING, AdvancedProcess.SOLVENT_EXTRACTING);

    /** Which block runs each process. */
    public static Map<AdvancedProcess, List<Block>> stations() {
        // LinkedHashMap keeps the same order as PROCESSES. A new map is built on each call, and it
        // resolves the blocks, so this only works after registration.
        Map<AdvancedProcess, List<Block>> stations = new LinkedHashMap<>();
        stations.put(AdvancedProcess.DIGESTING, List.of(ACID_DIGESTER.get()));
        stations.put(AdvancedProcess.LEACHING, List.of(LEACHING_VAT.get()));
        stations.put(AdvancedProcess.SOLVENT_EXTRACTING, List.of(EXTRACTION_CASCADE.get()));
        return stations;
    }

    // ----- registration -----

    public static void register(IEventBus modEventBus) {
        // The registers must be attached to the bus so that their entries are created when
        // registration runs.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(RareEarthBlocks::addToCreativeTab);
        modEventBus.addListener(RareEarthBlocks::registerCapabilities);
        // The callback ignores the recipes it is passed and always returns the same fixed page.
        IndexInfo.register(recipes -> infoPages());
    }

    /** Info page for the three controllers: the digester's heats, the yield and the parallel. */
    private static List<IndexInfo.Entry> infoPages() {
        // The heat arguments go in the order bastnasite, monazite, cracking. Locale.ROOT keeps the
        // decimal point a dot. Worked example: dustsPerOre() gives middle = heavy = 0.6 × 400 /
        // 500 = 0.48, so (3.0 + 1.2 + 0.72) / 2 = 2.46, shown as "2.5"; the older route's 1.03
        // shows as "1.0".
        return List.of(new IndexInfo.Entry(
                List.of(
                        ACID_DIGESTER.get().asItem(),
                        LEACHING_VAT.get().asItem(),
                        EXTRACTION_CASCADE.get().asItem()),
                List.of(
                        Component.translatable("jei.belvatix.acid_digester_heat",
                                RareEarthBalance.BASTNASITE_HEAT, RareEarthBalance.MONAZITE_HEAT,
                                RareEarthBalance.CRACK_HEAT),
                        Component.translatable("jei.belvatix.lanthanide_yield",
                                String.format(Locale.ROOT, "%.1f",
                                        RareEarthBalance.dustsPerOre()),
                                String.format(Locale.ROOT, "%.1f",
                                        RareEarthBalance.OLD_ROUTE_DUSTS_PER_ORE)),
                        Component.translatable("jei.belvatix.lanthanide_parallel",
                                RareEarthBalance.PARALLEL))));
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // A new wrapper is created for each query, using the side that was asked for.
        event.registerBlockEntity(Capabilities.Item.BLOCK, PLANT_ENTITY.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        // The side is ignored, so every face exposes the machine's one fluid handler.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PLANT_ENTITY.get(),
                (machine, side) -> machine.fluidHandler());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // These entries are added to the main tab only.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Block items come first, parts and then controllers in registration order, followed by
        // the rare earth items in enum order.
        for (DeferredItem<BlockItem> block : BLOCK_ITEMS) {
            event.accept(block.get());
        }
        for (DeferredItem<Item> item : RARE_EARTH_ITEMS.values()) {
            event.accept(item.get());
        }
    }
}
