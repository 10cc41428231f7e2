/*
 * Registers the orbital chain's blocks, block items and block entity types in deferred registers,
 * with one module block and item for each ModuleKind constant. The block entity types are built
 * from the registered blocks, and the controller block factories read the type holders back, so
 * each side resolves the other only once registration runs. The two static blocks fill the module
 * maps in order: blocks first, then items from those blocks. register attaches everything to the
 * mod bus and also adds the creative tab listener, the index info pages and the development test
 * hook.
 */
package com.belvatix.space;

import com.belvatix.DevHooks;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.index.IndexInfo;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.rocket.RocketRegistry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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

/** Blocks of the orbital chain: station, space elevator and its modules, gas siphon. */
public final class OrbitalBlocks {
    /**
     * All three registers use the "belvatix" namespace and take effect only once register
     * attaches them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /** The properties every orbital structure block shares: metal, sturdy, needs the right tool. */
    static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        // Hardness 5 and blast resistance 6; callers can still override color or strength
        // afterwards, as the tether does.
        return p.mapColor(MapColor.METAL).strength(5F, 6F).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    public static final DeferredBlock<Block> STATION_PLATING =
            BLOCKS.registerSimpleBlock("station_plating", OrbitalBlocks::metal);
    /** Station plating in its laid form; it drops nothing. */
    public static final DeferredBlock<Block> LAID_STATION_PLATING =
            BLOCKS.registerSimpleBlock("laid_station_plating", p -> metal(p).noLootTable());
    /**
     * The station core gives light level 10 whatever its state.
     */
    public static final DeferredBlock<StationCoreBlock> STATION_CORE = BLOCKS.registerBlock(
            "station_core", StationCoreBlock::new,
            p -> metal(p).lightLevel(state -> 10));
    public static final DeferredItem<BlockItem> STATION_PLATING_ITEM = ITEMS.registerSimpleBlockItem(STATION_PLATING);
    public static final DeferredItem<BlockItem> STATION_CORE_ITEM = ITEMS.registerSimpleBlockItem(STATION_CORE);

    // ---- elevator structure -------------------------------------------------

    public static final DeferredBlock<Block> ELEVATOR_CASING =
            BLOCKS.registerSimpleBlock("elevator_base_casing", OrbitalBlocks::metal);
    /** Black, much more blast-resistant casing of the tether. */
    public static final DeferredBlock<Block> ORBITAL_TETHER = BLOCKS.registerSimpleBlock(
            "orbital_tether", p -> metal(p).mapColor(MapColor.COLOR_BLACK).strength(8F, 1200F));
    /**
     * The factory lambda reads SPACE_ELEVATOR_ENTITY when the block is built during registration,
     * after class initialization has set that field; the block gives light 8 while LIT is set.
     */
    public static final DeferredBlock<MultiblockControllerBlock> SPACE_ELEVATOR = BLOCKS.registerBlock(
            "space_elevator", p -> new MultiblockControllerBlock(p, OrbitalBlocks.SPACE_ELEVATOR_ENTITY),
            p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 8 : 0));

    /**
     * Filled in ModuleKind declaration order, with each module block registered under kind.id().
     */
    public static final Map<ModuleKind, DeferredBlock<ElevatorModuleBlock>> MODULES = new EnumMap<>(ModuleKind.class);

    static {
        for (ModuleKind kind : ModuleKind.values()) {
            // Each block is built with its own kind and gives light 6 while LIT is set.
            MODULES.put(kind, BLOCKS.registerBlock(kind.id(), p -> new ElevatorModuleBlock(p, kind),
                    p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0)));
        }
    }

    public static final DeferredItem<BlockItem> ELEVATOR_CASING_ITEM = ITEMS.registerSimpleBlockItem(ELEVATOR_CASING);
    public static final DeferredItem<BlockItem> ORBITAL_TETHER_ITEM = ITEMS.registerSimpleBlockItem(ORBITAL_TETHER);
    public static final DeferredItem<BlockItem> SPACE_ELEVATOR_ITEM = ITEMS.registerSimpleBlockItem(SPACE_ELEVATOR);
    public static final Map<ModuleKind, DeferredItem<BlockItem>> MODULE_ITEMS = new EnumMap<>(ModuleKind.class);

    static {
        // Runs after the static block above, so every MODULES entry exists by the time an item is
        // registered for it.
        for (ModuleKind kind : ModuleKind.values()) {
            MODULE_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(MODULES.get(kind)));
        }
    }

    /**
     * This type is valid only on the space elevator block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpaceElevatorBlockEntity>> SPACE_ELEVATOR_ENTITY =
            BLOCK_ENTITIES.register("space_elevator", () -> new BlockEntityType<>(
                    SpaceElevatorBlockEntity::new, SPACE_ELEVATOR.get()));
    /**
     * One shared entity type, valid on every module block, collected from MODULES when the type is
     * built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElevatorModuleBlockEntity>> ELEVATOR_MODULE_ENTITY =
            BLOCK_ENTITIES.register("elevator_module", () -> new BlockEntityType<>(
                    ElevatorModuleBlockEntity::new,
                    MODULES.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // ---- Gas Siphon ---------------------------------------------------------

    public static final DeferredBlock<MultiblockControllerBlock> GAS_SIPHON = BLOCKS.registerBlock(
            "gas_siphon", p -> new MultiblockControllerBlock(p, OrbitalBlocks.GAS_SIPHON_ENTITY),
            p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> GAS_SIPHON_ITEM = ITEMS.registerSimpleBlockItem(GAS_SIPHON);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasSiphonBlockEntity>> GAS_SIPHON_ENTITY =
            BLOCK_ENTITIES.register("gas_siphon", () -> new BlockEntityType<>(
                    GasSiphonBlockEntity::new, GAS_SIPHON.get()));

    /**
     * Must be called once with the mod event bus before its registration events fire, or none of
     * the deferred entries are created; the test class is handed to DevHooks by name.
     */
    public static void register(final IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(OrbitalBlocks::fillCreativeTab);
        // The pages are built on demand by the supplier, which ignores its recipes argument.
        IndexInfo.register(recipes -> infoPages());
        DevHooks.register("com.belvatix.test.OrbitalTests", modEventBus);
    }

    private static List<IndexInfo.Entry> infoPages() {
        // All module kinds share one page that lists every module item.
        List<Item> modules = MODULE_ITEMS.values().stream().map(item -> (Item) item.get()).toList();
        return List.of(
                new IndexInfo.Entry(List.of(STATION_CORE_ITEM.get()),
                        List.of(Component.translatable("jei.belvatix.station_core"))),
                new IndexInfo.Entry(List.of(SPACE_ELEVATOR_ITEM.get()),
                        List.of(Component.translatable("jei.belvatix.space_elevator"))),
                new IndexInfo.Entry(modules,
                        List.of(Component.translatable("jei.belvatix.elevator_modules"))),
                new IndexInfo.Entry(List.of(GAS_SIPHON_ITEM.get()),
                        List.of(Component.translatable("jei.belvatix.gas_siphon"))));
    }

    /**
     * The whole elevator line joins the Techy Techy tab right after the Fuel Tower, or at the end
     * when the Fuel Tower is not in the tab.
     */
    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only the main tab gets these items.
        if (!event.getTabKey().equals(ModCreativeTabs.MAIN.getKey())) {
            return;
        }
        ItemStack anchor = new ItemStack(RocketRegistry.FUEL_TOWER_ITEM.get());
        List<DeferredItem<BlockItem>> items = new ArrayList<>(List.of(
                GAS_SIPHON_ITEM, STATION_PLATING_ITEM, STATION_CORE_ITEM, SPACE_ELEVATOR_ITEM,
                ELEVATOR_CASING_ITEM, ORBITAL_TETHER_ITEM));
        for (ModuleKind kind : ModuleKind.values()) {
            items.add(MODULE_ITEMS.get(kind));
        }
        // Without the anchor, the items are appended in list order.
        if (!event.getParentEntries().contains(anchor)) {
            items.forEach(item -> event.accept(item.get()));
            return;
        }
        // Inserting after the same anchor in reverse order keeps list order: inserting C, then B,
        // then A after the anchor yields anchor, A, B, C.
        for (int i = items.size() - 1; i >= 0; i--) {
            event.insertAfter(anchor, new ItemStack(items.get(i).get()),
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private OrbitalBlocks() {
    }
}
