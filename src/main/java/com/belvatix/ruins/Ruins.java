/*
 * Declares six deferred registers, all in the "belvatix" namespace, and the blocks, block items,
 * drill block entity and vein feature type registered into them. register() attaches every
 * register to the mod event bus, but first calls RuinsStructures.load(), whose static initializer
 * adds the structure and piece types to STRUCTURE_TYPES and PIECE_TYPES. The drill block and its
 * block entity refer to each other only through deferred holders. Each side resolves the other
 * lazily, when the registry builds its entries, so neither needs the other to exist when this
 * class initializes.
 */
package com.belvatix.ruins;

import com.mojang.serialization.MapCodec;
import com.belvatix.DevHooks;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations for the ruins module: the bedrock ore, the deep sample, the bedrock drill and its
 * block entity, the bedrock vein feature, and the structure and piece types.
 */
public final class Ruins {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "belvatix");
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "belvatix");
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "belvatix");

    /** Unbreakable and immovable, with no loot table, and no mob spawns on it. */
    public static final DeferredBlock<Block> BEDROCK_ORE = BLOCKS.registerSimpleBlock("bedrock_ore", p -> p
            .mapColor(MapColor.STONE)
            // bedrock's own strength values
            .strength(-1.0f, 3_600_000.0f)
            .noLootTable()
            .isValidSpawn((state, level, pos, entity) -> false)
            .pushReaction(PushReaction.IMMOVEABLE)
            .sound(SoundType.STONE));

    /**
     * No collision and no occlusion, so entities pass through the sample and the blocks around it
     * keep their rendered faces.
     */
    public static final DeferredBlock<DeepSampleBlock> DEEP_SAMPLE = BLOCKS.registerBlock("deep_sample", DeepSampleBlock::new, p -> p
            .mapColor(MapColor.DEEPSLATE)
            .strength(0.3f)
            .noOcclusion()
            .noCollision()
            .sound(SoundType.DEEPSLATE)
            .pushReaction(PushReaction.POPPED));

    /** The drill's multiblock controller. */
    public static final DeferredBlock<MultiblockControllerBlock> BEDROCK_DRILL = BLOCKS.registerBlock(
            "bedrock_drill",
            p -> new MultiblockControllerBlock(p, Ruins.BEDROCK_DRILL_ENTITY),
            p -> p.mapColor(MapColor.METAL)
                    .strength(4.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL));

    /**
     * Each block item has default item properties and takes its registry name from the block it
     * wraps.
     */
    public static final DeferredItem<BlockItem> BEDROCK_ORE_ITEM = ITEMS.registerSimpleBlockItem(BEDROCK_ORE);
    public static final DeferredItem<BlockItem> DEEP_SAMPLE_ITEM = ITEMS.registerSimpleBlockItem(DEEP_SAMPLE);
    public static final DeferredItem<BlockItem> BEDROCK_DRILL_ITEM = ITEMS.registerSimpleBlockItem(BEDROCK_DRILL);

    /**
     * The supplier calls BEDROCK_DRILL.get() only when the block entity registry is filled, after
     * blocks are registered. The drill block's factory captures this holder, so a drill placed in
     * the world finds its entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BedrockDrillBlockEntity>> BEDROCK_DRILL_ENTITY =
            BLOCK_ENTITIES.register("bedrock_drill",
                    () -> new BlockEntityType<>(BedrockDrillBlockEntity::new, BEDROCK_DRILL.get()));

    /**
     * Registers the vein feature's codec as its feature type.
     */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<BedrockVeinFeature>> BEDROCK_VEIN_FEATURE =
            FEATURE_TYPES.register("bedrock_vein", () -> BedrockVeinFeature.CODEC);

    /** Hooks every register and the creative tab listener to the mod event bus. */
    public static void register(IEventBus modEventBus) {
        RuinsStructures.load(); // fills STRUCTURE_TYPES and PIECE_TYPES before they are registered
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        FEATURE_TYPES.register(modEventBus);
        STRUCTURE_TYPES.register(modEventBus);
        PIECE_TYPES.register(modEventBus);
        // Creative tab contents are built per tab, so the same listener runs once for each tab.
        modEventBus.addListener(Ruins::fillCreativeTab);
        // Game tests register on the same mod bus; the two DevHooks calls pass fully qualified
        // test class names as strings.
        RuinsGameTests.register(modEventBus);
        DevHooks.register("com.belvatix.test.FerrantTimelineTests", modEventBus);
        DevHooks.register("com.belvatix.test.LoreContinuityTests", modEventBus);
    }

    /**
     * Touches only the main tab and the ores tab; it leaves every other tab alone.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModCreativeTabs.MAIN.getKey())) {
            ItemStack anchor = new ItemStack(PowerRegistry.ORE_DRILLING_PLANT_ITEM.get());
            // sit the drill right after the ore-drilling plant
            if (event.getParentEntries().contains(anchor)) {
                // Shows the drill both in the tab itself and in the search tab, directly after the
                // ore-drilling plant.
                event.insertAfter(anchor, new ItemStack(BEDROCK_DRILL_ITEM.get()),
                        CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            } else {
                // When the plant is not among the parent entries, the drill is appended instead,
                // so it still appears in the tab.
                event.accept(BEDROCK_DRILL_ITEM.get());
            }
        } else if (event.getTabKey().equals(ModCreativeTabs.ORES.getKey())) {
            // List.of fixes the order, so the ore always comes before the sample.
            for (DeferredItem<BlockItem> item : List.of(BEDROCK_ORE_ITEM, DEEP_SAMPLE_ITEM)) {
                event.accept(item.get());
            }
        }
    }

    /** Bedrock veins exist for overworld and Nether ore hosts only. */
    public static boolean hasBedrockVeins(TechMaterial.OreHost host) {
        // Every other host value returns false, including null.
        return host == TechMaterial.OreHost.OVERWORLD || host == TechMaterial.OreHost.NETHER;
    }

    private Ruins() {}
}
