/*
 * Registers the Algae Farm and Bacterial Vat: their casing blocks, controller blocks, block entity
 * types, the algae item and one item per Culture. It also builds memoized multiblock patterns for
 * both machines, JEI info pages and creative-tab entries. Static fields register their entries
 * with the three deferred registers while the class initialises. register() must then attach those
 * registers to the mod bus, add the creative-tab listener and hand the page builder to IndexInfo.
 * Suppliers and lambdas defer every get() on a block or item until registration has run.
 */
package com.belvatix.bio;

import com.google.common.base.Suppliers;
import com.belvatix.DevHooks;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.index.IndexInfo;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

public final class BioBlocks {

    /**
     * All three registers use the "belvatix" namespace, the same one BiotechItems' own item
     * register uses, so every id must be unique across both classes.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * Shared settings for both casings and both controllers: metal map colour and sound, hardness
     * 5 and blast resistance 6, and drops only when mined with the correct tool.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties properties) {
        return properties.mapColor(MapColor.METAL)
                .strength(5f, 6f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    // ----------------------------------------------------------------------
    // Algae Farm
    // ----------------------------------------------------------------------

    public static final DeferredBlock<Block> ALGAE_FARM_CASING = BLOCKS
            .registerSimpleBlock("algae_farm_casing", BioBlocks::metal);
    /**
     * registerSimpleBlockItem gives the item the same id as its block, here "algae_farm_casing".
     */
    public static final DeferredItem<BlockItem> ALGAE_FARM_CASING_ITEM = ITEMS
            .registerSimpleBlockItem(ALGAE_FARM_CASING);

    /**
     * The factory names BioBlocks.ALGAE_FARM_ENTITY in full because a bare name would be an
     * illegal forward reference. The lambda runs only when the block is built, after class
     * initialisation. The light lambda needs the controller's states to carry MachineBlock.LIT,
     * since getValue throws for a property a state lacks. A lit farm gives light 8 and an unlit
     * one gives 0.
     */
    public static final DeferredBlock<MultiblockControllerBlock> ALGAE_FARM = BLOCKS
            .registerBlock("algae_farm",
                    properties -> new MultiblockControllerBlock(properties, BioBlocks.ALGAE_FARM_ENTITY),
                    properties -> metal(properties).lightLevel(
                            state -> state.getValue(MachineBlock.LIT) ? 8 : 0));
    public static final DeferredItem<BlockItem> ALGAE_FARM_ITEM = ITEMS
            .registerSimpleBlockItem(ALGAE_FARM);

    /**
     * ALGAE_FARM.get() sits inside the supplier so it is read only when block entity types are
     * registered, after blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlgaeFarmBlockEntity>>
            ALGAE_FARM_ENTITY = BLOCK_ENTITIES.register("algae_farm",
                    () -> new BlockEntityType<>(AlgaeFarmBlockEntity::new,
                            ALGAE_FARM.get()));

    public static final DeferredItem<Item> ALGAE = ITEMS.registerSimpleItem("algae");

    /**
     * memoize builds the pattern on the first get() and returns the same object afterwards. There
     * are three layers of three rows each. 'K' is not in the part map and sits where the
     * description puts the controller.
     */
    public static final Supplier<MultiblockPattern> ALGAE_FARM_PATTERN = Suppliers.memoize(() -> {
        MultiblockPattern.Part casing = MultiblockPattern.Part.casingOrHatch(ALGAE_FARM_CASING);
        MultiblockPattern.Part glass = glass();
        MultiblockPattern.Part water = MultiblockPattern.Part.of(() -> Blocks.WATER);
        return new MultiblockPattern("algae_farm",
                "3 x 3 wide, 3 tall, built behind the controller. Bottom: 8 Algae Farm "
                        + "Casings around the controller (any can be an Input Hatch for water, "
                        + "an Output Bus or an Energy Hatch). Above: glass walls (any glass) "
                        + "round one block of water, and a glass roof. Daylight on the roof "
                        + "doubles the harvest.", ALGAE_FARM,
                Map.of('A', casing, 'G', glass, 'W', water),
                new String[]{"AKA", "AAA", "AAA"},
                new String[]{"GGG", "GWG", "GGG"},
                new String[]{"GGG", "GGG", "GGG"});
    });

    // ----------------------------------------------------------------------
    // Bacterial Vat
    // ----------------------------------------------------------------------

    public static final DeferredBlock<Block> BACTERIAL_VAT_CASING = BLOCKS
            .registerSimpleBlock("bacterial_vat_casing", BioBlocks::metal);
    public static final DeferredItem<BlockItem> BACTERIAL_VAT_CASING_ITEM = ITEMS
            .registerSimpleBlockItem(BACTERIAL_VAT_CASING);

    /**
     * Same wiring as the Algae Farm controller, but a lit vat gives light 6.
     */
    public static final DeferredBlock<MultiblockControllerBlock> BACTERIAL_VAT = BLOCKS
            .registerBlock("bacterial_vat",
                    properties -> new MultiblockControllerBlock(properties, BioBlocks.BACTERIAL_VAT_ENTITY),
                    properties -> metal(properties).lightLevel(
                            state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> BACTERIAL_VAT_ITEM = ITEMS
            .registerSimpleBlockItem(BACTERIAL_VAT);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BacterialVatBlockEntity>>
            BACTERIAL_VAT_ENTITY = BLOCK_ENTITIES.register("bacterial_vat",
                    () -> new BlockEntityType<>(BacterialVatBlockEntity::new,
                            BACTERIAL_VAT.get()));

    /** The cultures the one vat block can grow. */
    public static final Map<Culture, DeferredItem<Item>> CULTURES = new EnumMap<>(Culture.class);

    static {
        // Runs in textual order, after CULTURES is created, and registers one item per constant,
        // named by its id. Adding a Culture constant therefore adds an item with no further change
        // here.
        for (Culture culture : Culture.values()) {
            CULTURES.put(culture, ITEMS.registerSimpleItem(culture.id));
        }
    }

    /**
     * The static block fills every constant, so the map lookup is non-null for any Culture. A null
     * argument gives null from EnumMap and then a NullPointerException. The item itself is
     * available only after registration.
     */
    public static Item culture(Culture culture) {
        return CULTURES.get(culture).get();
    }

    /** The whole tank; any of its casings can be swapped for a hatch or bus. */
    public static final Supplier<MultiblockPattern> BACTERIAL_VAT_PATTERN =
            Suppliers.memoize(() -> {
                // The vat's middle layer has ' ' in its centre for the empty inside, and 'K' is
                // not in the part map.
                MultiblockPattern.Part casing = MultiblockPattern.Part.casingOrHatch(BACTERIAL_VAT_CASING);
                MultiblockPattern.Part glass = glass();
                return new MultiblockPattern("bacterial_vat",
                        "A 3 x 3 x 3 vat of Bacterial Vat Casings round an empty middle, the "
                                + "controller in the middle of the front and a window of any glass "
                                + "in the middle of each side. Casings can be swapped for an Input "
                                + "Bus (the culture), Input Hatches (its nutrient), Output Hatches "
                                + "(one for each fluid it makes), an Output Bus and an Energy Hatch.",
                        BACTERIAL_VAT, Map.of('B', casing, 'G', glass),
                        new String[]{"BBB", "BBB", "BBB"}, new String[]{"BKB", "G G", "BBB"},
                        new String[]{"BBB", "BBB", "BBB"});
            });

    // ----------------------------------------------------------------------
    // JEI pages
    // ----------------------------------------------------------------------

    private static List<IndexInfo.Entry> infoPages() {
        // Builds the pages each time IndexInfo calls it, not once.
        List<IndexInfo.Entry> pages = new ArrayList<>();

        // The five numbers are format arguments for the lang string "jei.belvatix.algae_farm".
        pages.add(new IndexInfo.Entry(List.of(ALGAE_FARM_ITEM.get(), ALGAE.get()), List.of(
                Component.translatable("jei.belvatix.algae_farm", 1000, 4, 8, 20, 96))));

        // One vat page lists the controller and every culture, with one line per culture. Each
        // culture therefore needs a "jei.belvatix.bacterial_vat.<id>" lang key.
        List<Component> vat = new ArrayList<>();
        vat.add(Component.translatable("jei.belvatix.bacterial_vat", 15, 480, 16));
        // Copied into an ArrayList because List.of is immutable and cultures are appended below.
        List<Item> items = new ArrayList<>(List.of(BACTERIAL_VAT_ITEM.get()));
        // Items and lines follow declaration order. With the five cultures, the page lists six
        // items and six lines, the first being the general vat text.
        for (Culture culture : Culture.values()) {
            items.add(culture(culture));
            vat.add(Component.translatable("jei.belvatix.bacterial_vat." + culture.id));
        }
        pages.add(new IndexInfo.Entry(items, vat));
        return pages;
    }

    /**
     * The part accepts plain glass, tinted glass and one stained-glass supplier for each DyeColor
     * value.
     */
    private static MultiblockPattern.Part glass() {
        // The cast gives List.of a concrete element type so both lambdas infer as Supplier<Block>.
        List<Supplier<? extends Block>> windows = new ArrayList<>(List.of(() -> Blocks.GLASS,
                (Supplier<Block>) () -> Blocks.TINTED_GLASS));
        for (DyeColor colour : DyeColor.values()) {
            // colour is a fresh variable each iteration, so each lambda keeps its own colour.
            windows.add(() -> Blocks.STAINED_GLASS.pick(colour));
        }
        return new MultiblockPattern.Part(windows, false);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs fire the same event and are left untouched.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Entries appear in this order, followed by the cultures in declaration order.
        for (DeferredItem<? extends Item> item : List.of(ALGAE_FARM_ITEM, ALGAE_FARM_CASING_ITEM,
                ALGAE, BACTERIAL_VAT_ITEM, BACTERIAL_VAT_CASING_ITEM)) {
            event.accept(item.get());
        }
        for (Culture culture : Culture.values()) {
            event.accept(culture(culture));
        }
    }

    // ----------------------------------------------------------------------
    // Registration
    // ----------------------------------------------------------------------

    public static void register(IEventBus modEventBus) {
        // Each deferred register receives its registry events only once it is attached here.
        // Entries added to it after that point are not registered.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(BioBlocks::addToCreativeTab);
        // The recipes argument is ignored, and pages are built lazily once items exist.
        IndexInfo.register(recipes -> infoPages());
        // The test class is named by a string rather than a class reference.
        DevHooks.register("com.belvatix.test.BioTests", modEventBus);
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private BioBlocks() {
    }
}
