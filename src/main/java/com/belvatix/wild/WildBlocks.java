/*
 * Declares registry content found in the wild. It covers loose ground blocks tied to the
 * driftwood, seashell and pinecone items, salt flat and hot spring blocks with their world-gen
 * feature codecs, a boiler and its block entity type, wild foods with a berry bush, and a cave
 * spire. Each entry is a deferred holder that resolves only after register has attached the four
 * registers to the mod event bus, so get() on any of them must wait until registration has run.
 * register also hooks a listener that adds every ITEMS entry to the main creative tab, and one
 * that exposes the boiler's fluid handler.
 */
package com.belvatix.wild;

import com.mojang.serialization.MapCodec;
import com.belvatix.nature.BerryBushBlock;
import com.belvatix.nature.LooseGroundBlock;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.registry.ModCreativeTabs;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Blocks, items, block entities and feature types found out in the wild: loose debris,
 * salt flats and brine, geothermal ground and the boiler, wild fruit and cave spires.
 */
public final class WildBlocks {
    /**
     * All four registers share the belvatix namespace, so every id below must be unique within
     * its registry.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
    /**
     * Feature types are registered as MapCodec values; each feature record returns from codec()
     * the same CODEC object registered here.
     */
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "belvatix");

    /**
     * Properties go through NatureBlocks.fuel with 300 for driftwood and 100 for pinecones.
     */
    public static final DeferredItem<Item> DRIFTWOOD = ITEMS.registerItem("driftwood", Item::new,
            props -> NatureBlocks.fuel(props, 300));
    public static final DeferredItem<Item> SEASHELL = ITEMS.registerSimpleItem("seashell");
    public static final DeferredItem<Item> PINECONE = ITEMS.registerItem("pinecone", Item::new,
            props -> NatureBlocks.fuel(props, 100));

    /**
     * Block.box takes sixteenths of a block, so driftwood is a 12 by 6 strip 2.5 pixels high.
     * noCollision, instabreak and the popped push reaction make it walk-through clutter.
     */
    public static final DeferredBlock<LooseGroundBlock> LOOSE_DRIFTWOOD = BLOCKS.registerBlock("loose_driftwood",
            props -> new LooseGroundBlock(Block.box(2, 0, 5, 14, 2.5, 11), DRIFTWOOD, 1, props),
            props -> props.mapColor(MapColor.WOOD).noCollision().instabreak().sound(SoundType.WOOD)
                    .pushReaction(PushReaction.POPPED).ignitedByLava());

    /**
     * Seashells and pinecones use a flat 12 by 12 footprint, and they pass 2 to LooseGroundBlock
     * where driftwood passes 1.
     */
    public static final DeferredBlock<LooseGroundBlock> SEASHELLS = BLOCKS.registerBlock("seashells",
            props -> new LooseGroundBlock(Block.box(2, 0, 2, 14, 1, 14), SEASHELL, 2, props),
            props -> props.mapColor(MapColor.SAND).noCollision().instabreak().sound(SoundType.CORAL_BLOCK)
                    .pushReaction(PushReaction.POPPED));

    public static final DeferredBlock<LooseGroundBlock> FALLEN_PINECONES = BLOCKS.registerBlock("fallen_pinecones",
            props -> new LooseGroundBlock(Block.box(2, 0, 2, 14, 1.5, 14), PINECONE, 2, props),
            props -> props.mapColor(MapColor.PODZOL).noCollision().instabreak().sound(SoundType.GRASS)
                    .pushReaction(PushReaction.POPPED).ignitedByLava());

    /**
     * SaltFlatFeature.pools looks this block up by name to decide where brine may settle.
     */
    public static final DeferredBlock<Block> SALT_CRUST = BLOCKS.registerSimpleBlock("salt_crust",
            props -> props.mapColor(MapColor.SNOW).strength(0.6f).sound(SoundType.SAND));
    public static final DeferredItem<BlockItem> SALT_CRUST_ITEM = ITEMS.registerSimpleBlockItem(SALT_CRUST);

    /**
     * randomTicks lets the block receive random ticks, and speedFactor 0.6 slows entities moving
     * across it.
     */
    public static final DeferredBlock<BrinePoolBlock> BRINE_POOL = BLOCKS.registerBlock("brine_pool",
            BrinePoolBlock::new,
            props -> props.mapColor(MapColor.WATER).strength(0.6f).sound(SoundType.MUD)
                    .randomTicks().speedFactor(0.6f));
    public static final DeferredItem<BlockItem> BRINE_POOL_ITEM = ITEMS.registerSimpleBlockItem(BRINE_POOL);

    /**
     * Data files select this type as belvatix:salt_flat and supply crust, brine, max_radius and
     * brine_percent.
     */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<SaltFlatFeature>> SALT_FLAT =
            FEATURE_TYPES.register("salt_flat", () -> SaltFlatFeature.CODEC);

    /**
     * The constructor's boolean is the vent flag. It is false here, so HotGroundBlock uses the
     * slower spring steam; FUMAROLE_VENT passes true.
     */
    public static final DeferredBlock<HotGroundBlock> THERMAL_SPRING = BLOCKS.registerBlock("thermal_spring",
            props -> new HotGroundBlock(false, props),
            props -> props.mapColor(MapColor.WATER).strength(1.2f, 6).sound(SoundType.MUD).speedFactor(0.7f));
    public static final DeferredItem<BlockItem> THERMAL_SPRING_ITEM =
            ITEMS.registerSimpleBlockItem(THERMAL_SPRING);

    public static final DeferredBlock<HotGroundBlock> FUMAROLE_VENT = BLOCKS.registerBlock("fumarole_vent",
            props -> new HotGroundBlock(true, props),
            props -> props.mapColor(MapColor.COLOR_YELLOW).strength(1.5f, 6).requiresCorrectToolForDrops()
                    .sound(SoundType.TUFF));
    public static final DeferredItem<BlockItem> FUMAROLE_VENT_ITEM =
            ITEMS.registerSimpleBlockItem(FUMAROLE_VENT);

    public static final DeferredBlock<GeothermalBoilerBlock> GEOTHERMAL_BOILER = BLOCKS.registerBlock(
            "geothermal_boiler", GeothermalBoilerBlock::new,
            props -> props.mapColor(MapColor.COLOR_ORANGE).strength(3, 6).requiresCorrectToolForDrops()
                    .sound(SoundType.COPPER));
    public static final DeferredItem<BlockItem> GEOTHERMAL_BOILER_ITEM =
            ITEMS.registerSimpleBlockItem(GEOTHERMAL_BOILER);
    /**
     * GEOTHERMAL_BOILER.get() runs inside the supplier, so it is read when the block entity type
     * is built during registration, after blocks exist, rather than when this class loads.
     */
    public static final DeferredHolder<
            BlockEntityType<?>,
            BlockEntityType<GeothermalBoilerBlockEntity>>
            GEOTHERMAL_BOILER_ENTITY = BLOCK_ENTITIES.register("geothermal_boiler",
                    () -> new BlockEntityType<>(
                            GeothermalBoilerBlockEntity::new, GEOTHERMAL_BOILER.get()));

    /**
     * Data files select this type as belvatix:hot_spring, with spring, vent and vent_percent.
     */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<HotSpringFeature>> HOT_SPRING =
            FEATURE_TYPES.register("hot_spring", () -> HotSpringFeature.CODEC);

    public static final DeferredItem<Item> AMBERPEAR = ITEMS.registerItem("amberpear", Item::new,
            props -> props.food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> BLUSHFIG = ITEMS.registerItem("blushfig", Item::new,
            props -> props.food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.5f).build()));
    /**
     * The supplier defers the lookup of MIREBERRIES, which is declared below this field; reading
     * that field at this point would find it still unset.
     */
    public static final DeferredBlock<BerryBushBlock> MIREBERRY_BUSH = BLOCKS.registerBlock("mireberry_bush",
            props -> new BerryBushBlock(() -> WildBlocks.MIREBERRIES.get(), props),
            props -> props.mapColor(MapColor.PLANT).randomTicks().noCollision().sound(SoundType.SWEET_BERRY_BUSH)
                    .pushReaction(PushReaction.POPPED));
    /**
     * Because the berries are a BlockItem for MIREBERRY_BUSH, they are a food that also places the
     * bush. The bush is fetched when the item is constructed during registration.
     */
    public static final DeferredItem<BlockItem> MIREBERRIES = ITEMS.registerItem("mireberries",
            props -> new BlockItem(MIREBERRY_BUSH.get(), props),
            props -> props.food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));

    /**
     * noOcclusion stops this block from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<CaveSpireBlock> CAVE_SPIRE = BLOCKS.registerBlock("cave_spire",
            CaveSpireBlock::new,
            props -> props.mapColor(MapColor.TERRACOTTA_WHITE).strength(1.5f, 3).requiresCorrectToolForDrops()
                    .sound(SoundType.CALCITE).noOcclusion().pushReaction(PushReaction.POPPED));
    public static final DeferredItem<BlockItem> CAVE_SPIRE_ITEM = ITEMS.registerSimpleBlockItem(CAVE_SPIRE);

    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<AshConeFeature>> ASH_CONE =
            FEATURE_TYPES.register("ash_cone", () -> AshConeFeature.CODEC);

    /**
     * Must be given the mod event bus; until this runs, none of the holders above resolve.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        FEATURE_TYPES.register(modEventBus);
        modEventBus.addListener(WildBlocks::addToCreativeTab);
        modEventBus.addListener(WildBlocks::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so the boiler offers the same fluid handler on every face.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, GEOTHERMAL_BOILER_ENTITY.get(),
                (boiler, side) -> boiler.fluids());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Items go only into the main tab; the event fires once for each tab being built.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Only ITEMS entries are listed. LOOSE_DRIFTWOOD, SEASHELLS and FALLEN_PINECONES have no
        // block item, so they do not appear.
        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
            event.accept(item.get());
        }
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private WildBlocks() {
    }
}
