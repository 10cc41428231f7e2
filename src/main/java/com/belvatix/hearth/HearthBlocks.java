/*
 * Declares the Hearth blocks, their block items, their block entity types and four plain items on
 * three deferred registers. register attaches those registers, plus capability and creative-tab
 * listeners, to the mod event bus, and the holders below are filled only once that has happened.
 * Each block entity type is built in a supplier that calls its block's get(), so the block is
 * looked up only when block entity types are registered. The fish trap's item capability exposes
 * its sided container rules, and every entry in ITEMS is listed in the main creative tab.
 */
package com.belvatix.hearth;

import com.belvatix.registry.ModCreativeTabs;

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
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/**
 * Registers the Hearth blocks, items and block entities.
 */
public final class HearthBlocks {
    /**
     * All three registers share the "belvatix" namespace, so ids such as "bellows" become
     * belvatix:bellows in their own registries.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    /**
     * Block items and plain items share this register, and it is also the list that
     * addToCreativeTab walks.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * noOcclusion stops the bellows from hiding the faces of neighbouring blocks. The other
     * properties come from wood.
     */
    public static final DeferredBlock<BellowsBlock> BELLOWS = BLOCKS.registerBlock("bellows",
            BellowsBlock::new, p -> wood(p).noOcclusion());
    /**
     * registerSimpleBlockItem gives the item the same id as its block.
     */
    public static final DeferredItem<BlockItem> BELLOWS_ITEM = ITEMS.registerSimpleBlockItem(BELLOWS);
    /**
     * The type lists only the bellows block as valid, so this entity belongs to that block alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BellowsBlockEntity>> BELLOWS_ENTITY =
            BLOCK_ENTITIES.register("bellows", () ->
                    new BlockEntityType<>(BellowsBlockEntity::new, BELLOWS.get()));

    /**
     * strength(0.8f) comes after wood and replaces wood's 1.5 hardness and 3.0 resistance with 0.8
     * for both. noCollision lets entities pass through the spout.
     */
    public static final DeferredBlock<TappingSpoutBlock> TAPPING_SPOUT = BLOCKS.registerBlock("tapping_spout",
            TappingSpoutBlock::new, p -> wood(p).strength(0.8f).noOcclusion().noCollision());
    public static final DeferredItem<BlockItem> TAPPING_SPOUT_ITEM = ITEMS.registerSimpleBlockItem(TAPPING_SPOUT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TappingSpoutBlockEntity>> TAPPING_SPOUT_ENTITY =
            BLOCK_ENTITIES.register("tapping_spout", () ->
                    new BlockEntityType<>(TappingSpoutBlockEntity::new, TAPPING_SPOUT.get()));

    /**
     * The skep is not built on wood: it has a yellow colour, grass sound and lower strength, but
     * it still catches fire from lava.
     */
    public static final DeferredBlock<SkepBlock> SKEP = BLOCKS.registerBlock("skep",
            SkepBlock::new, p -> p.mapColor(MapColor.COLOR_YELLOW).strength(0.6f)
                    .sound(SoundType.GRASS).noOcclusion().ignitedByLava());
    public static final DeferredItem<BlockItem> SKEP_ITEM = ITEMS.registerSimpleBlockItem(SKEP);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SkepBlockEntity>> SKEP_ENTITY =
            BLOCK_ENTITIES.register("skep", () ->
                    new BlockEntityType<>(SkepBlockEntity::new, SKEP.get()));

    /**
     * The fish trap takes wood properties with the same 0.8 strength override as the spout, but it
     * keeps its collision.
     */
    public static final DeferredBlock<FishTrapBlock> WICKER_FISH_TRAP = BLOCKS.registerBlock("wicker_fish_trap",
            FishTrapBlock::new, p -> wood(p).strength(0.8f).noOcclusion());
    public static final DeferredItem<BlockItem> WICKER_FISH_TRAP_ITEM =
            ITEMS.registerSimpleBlockItem(WICKER_FISH_TRAP);
    /**
     * The id matches the block's "wicker_fish_trap" rather than the entity class name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FishTrapBlockEntity>> FISH_TRAP_ENTITY =
            BLOCK_ENTITIES.register("wicker_fish_trap", () ->
                    new BlockEntityType<>(FishTrapBlockEntity::new, WICKER_FISH_TRAP.get()));

    /**
     * A stone-sounding pan with hardness 1.0 and blast resistance 3.0.
     */
    public static final DeferredBlock<EvaporatingPanBlock> EVAPORATING_PAN = BLOCKS.registerBlock("evaporating_pan",
            EvaporatingPanBlock::new, p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(1.0f, 3.0f)
                    .sound(SoundType.STONE).noOcclusion());
    public static final DeferredItem<BlockItem> EVAPORATING_PAN_ITEM =
            ITEMS.registerSimpleBlockItem(EVAPORATING_PAN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EvaporatingPanBlockEntity>> EVAPORATING_PAN_ENTITY =
            BLOCK_ENTITIES.register("evaporating_pan", () ->
                    new BlockEntityType<>(EvaporatingPanBlockEntity::new, EVAPORATING_PAN.get()));

    /**
     * A plain block with no block entity. No block item for it is registered in ITEMS here, so the
     * creative-tab loop does not list it.
     */
    public static final DeferredBlock<Block> BRITTLE_COKE = BLOCKS.registerSimpleBlock("brittle_coke",
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(0.6f).sound(SoundType.GRAVEL));

    /**
     * Four plain items with default properties; they reach the creative tab through ITEMS, the
     * same way the block items do.
     */
    public static final DeferredItem<Item> RAWHIDE = ITEMS.registerSimpleItem("rawhide");
    public static final DeferredItem<Item> FLESHED_HIDE = ITEMS.registerSimpleItem("fleshed_hide");
    public static final DeferredItem<Item> TREE_BARK = ITEMS.registerSimpleItem("tree_bark");
    public static final DeferredItem<Item> TALLOW = ITEMS.registerSimpleItem("tallow");

    /**
     * Shared wooden properties. It changes and returns the same Properties object, so later calls
     * in a chain override what it sets.
     */
    static BlockBehaviour.Properties wood(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.WOOD).strength(1.5f, 3.0f).sound(SoundType.WOOD)
                .ignitedByLava();
    }

    /**
     * Attaches the three registers so their entries are registered when the bus fires registry
     * events, then adds the two listeners below and passes the bus on to AnimalDrops.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(HearthBlocks::registerCapabilities);
        modEventBus.addListener(HearthBlocks::addToCreativeTab);
        AnimalDrops.register(modEventBus);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The wrapper receives the queried side, so FishTrapBlockEntity's getSlotsForFace and face
        // checks decide what each side may insert or extract. A new wrapper is made for each
        // query.
        event.registerBlockEntity(Capabilities.Item.BLOCK, FISH_TRAP_ENTITY.get(),
                (trap, side) -> new WorldlyContainerWrapper(trap, side));
        // The pan's capability is whatever its tank() returns, and it is the same for every side
        // because side is ignored.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, EVAPORATING_PAN_ENTITY.get(),
                (pan, side) -> pan.tank());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Returns early for any other tab, so these items appear only in the main tab.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Adds every item in ITEMS, so any item registered there later appears in the tab without
        // further changes.
        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
            event.accept(item.get());
        }
    }

    /**
     * Private constructor, because the class holds only static registrations.
     */
    private HearthBlocks() {
    }
}
