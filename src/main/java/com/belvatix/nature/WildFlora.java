/*
 * Declares and queues, under the "belvatix" namespace, the blocks and items for wild trees and
 * their byproducts, geode minerals, glowing and crop plants, and tundra and mesa ground blocks.
 * Everything is queued into two deferred registers while the class initializes. The static block
 * first loops over every WildTree constant to build a log, planks, leaves and sapling with
 * matching block items, then registers the standalone entries. register hands both registers to
 * the mod event bus so the queued entries are actually created, and calling it is also what first
 * loads this class.
 */
package com.belvatix.nature;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder only; all state lives in static fields, and the private constructor keeps it from
 * being instantiated.
 */
public final class WildFlora {

    /**
     * Static initializers run in source order, so BLOCKS and ITEMS must stay above PITCHPINE_RESIN
     * and the static block, which call them; moved lower they would still be null when used.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    // --- Wild trees: log/planks/leaves/sapling per species ---
    public static final Map<WildTree, DeferredBlock<? extends RotatedPillarBlock>> LOGS = new EnumMap<>(WildTree.class);
    /**
     * These EnumMaps are filled only in the static loop, one entry per WildTree constant. Their
     * values are deferred handles, so the block objects behind them exist only after registration
     * has run on the mod bus.
     */
    public static final Map<WildTree, DeferredBlock<Block>> PLANKS = new EnumMap<>(WildTree.class);
    public static final Map<WildTree, DeferredBlock<LeavesBlock>> LEAVES = new EnumMap<>(WildTree.class);
    public static final Map<WildTree, DeferredBlock<? extends SaplingBlock>> SAPLINGS = new EnumMap<>(WildTree.class);

    /**
     * Unlike the fields below, this one is assigned in its declaration, which runs before the
     * static block. That puts it in place before the weeping log factory hands it to SapLogBlock.
     */
    public static final DeferredItem<Item> PITCHPINE_RESIN = ITEMS.registerSimpleItem("pitchpine_resin");

    // Pitch, a fuel item
    public static final DeferredItem<Item> PITCH;

    // Shorepalm products
    public static final DeferredItem<Item> COCONUT;
    /**
     * These, like every final field here without an initializer, are blank finals that the static
     * block must assign exactly once. A new field needs its assignment there or the class will not
     * compile.
     */
    public static final DeferredItem<Item> COCONUT_MEAT;
    public static final DeferredItem<Item> COIR;
    public static final DeferredItem<Item> SOAP;

    // Marshcane and its starch
    public static final DeferredBlock<SugarCaneBlock> MARSHCANE_BLOCK;
    public static final DeferredItem<BlockItem> MARSHCANE;
    public static final DeferredItem<Item> STARCH;

    // --- Geode items ---
    public static final DeferredBlock<Block> SULPHUR_CRUST;
    public static final DeferredItem<BlockItem> SULPHUR_CRUST_ITEM;
    public static final DeferredBlock<AmethystClusterBlock> BLUSHSTONE_CLUSTER;
    public static final DeferredItem<BlockItem> BLUSHSTONE_CLUSTER_ITEM;
    public static final DeferredItem<Item> BLUSHSTONE_SHARD;
    public static final DeferredItem<Item> BLUSHSTONE_LENS;
    public static final DeferredItem<Item> BLUSHSTONE_RESONATOR;

    // --- Luminous flora ---
    public static final DeferredBlock<WildMushroomBlock> LANTERNCAP;
    public static final DeferredItem<BlockItem> LANTERNCAP_ITEM;
    public static final DeferredItem<Item> PHOSPHOR;
    public static final DeferredItem<Item> LUMINOUS_PAINT;

    public static final DeferredItem<Item> TANWOOD_BARK;
    public static final DeferredBlock<BrewgrainBlock> BREWGRAIN_CROP;
    public static final DeferredItem<BlockItem> BREWGRAIN_SEEDS;
    public static final DeferredItem<Item> BREWGRAIN;
    public static final DeferredItem<Item> MALT;
    public static final DeferredBlock<WildMushroomBlock> BLIGHTCAP;
    public static final DeferredItem<BlockItem> BLIGHTCAP_ITEM;

    // --- Tundra surface ---
    public static final DeferredBlock<CarpetBlock> FROSTMOSS;
    public static final DeferredItem<BlockItem> FROSTMOSS_ITEM;
    public static final DeferredBlock<Block> PERMAFROST;
    public static final DeferredItem<BlockItem> PERMAFROST_ITEM;

    // --- Mesa surface ---
    public static final DeferredBlock<ColoredFallingBlock> OCHRE_SAND;
    public static final DeferredItem<BlockItem> OCHRE_SAND_ITEM;
    public static final DeferredItem<Item> OCHRE_PIGMENT;

    static {
        // Names come from WildTree's helpers, so the pitchpine pass registers "pitchpine_log",
        // "pitchpine_planks", "pitchpine_leaves" and "pitchpine_sapling". Adding a constant to
        // WildTree adds its whole set here with no other change.
        for (WildTree tree : WildTree.values()) {
            // Each species' sapling grows into its own "<id>_tree" feature.
            ResourceKey<Feature> treeFeature = ResourceKey.create(
                    Registries.FEATURE, Identifier.fromNamespaceAndPath("belvatix", tree.id + "_tree"));
            // For "pitchpine" the grower is named "belvatix_pitchpine" and grows the feature
            // "belvatix:pitchpine_tree". That key is both the single weighted entry and the
            // final argument.
            TreeGrower grower = new TreeGrower("belvatix_" + tree.id,
                    WeightedList.of(treeFeature), WeightedList.of(), WeightedList.of(), treeFeature);

            // All three log branches share these properties; only the weeping branch layers
            // randomTicks on top. Traced over the current constants: PITCHPINE gets SapLogBlock
            // with random ticks, TANWOOD gets NaturalLogBlock, and SHOREPALM falls through to a
            // plain RotatedPillarBlock.
            UnaryOperator<BlockBehaviour.Properties> logProps = props -> props.mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava();
            // Weeping species get a randomly ticking log that produces resin;
            // Tanwood uses NaturalLogBlock, the rest a plain pillar block.
            DeferredBlock<? extends RotatedPillarBlock> log = tree.weeps()
                    ? BLOCKS.registerBlock(tree.log(),
                    props -> new SapLogBlock(props, PITCHPINE_RESIN),
                    props -> logProps.apply(props).randomTicks())
                    : tree == WildTree.TANWOOD
                    ? BLOCKS.registerBlock(tree.log(), NaturalLogBlock::new, logProps)
                    : BLOCKS.registerBlock(tree.log(), RotatedPillarBlock::new, logProps);
            // strength with two arguments gives planks hardness 2 and blast resistance 3. The
            // one-argument call on logs sets both to 2.
            DeferredBlock<Block> planks = BLOCKS.registerSimpleBlock(tree.planks(),
                    props -> props.mapColor(MapColor.WOOD)
                            .instrument(NoteBlockInstrument.BASS)
                            .strength(2.0f, 3.0f)
                            .sound(SoundType.WOOD)
                            .ignitedByLava());
            // Leaves never suffocate or conduct redstone, allow only ocelot or parrot spawns, let
            // light through and pop off when pushed. They use the no-ambient-sound player.
            DeferredBlock<LeavesBlock> leaves = BLOCKS.registerBlock(tree.leaves(),
                    props -> new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), props),
                    props -> props.mapColor(MapColor.PLANT)
                            .strength(0.2f)
                            .randomTicks()
                            .sound(SoundType.GRASS)
                            .noOcclusion()
                            .isValidSpawn(Blocks::ocelotOrParrot)
                            .isSuffocating((state, level, pos) -> false)
                            .ignitedByLava()
                            .pushReaction(PushReaction.POPPED)
                            .isRedstoneConductor((state, level, pos) -> false));
            // Both sapling branches reuse these properties and the grower built in this same pass.
            // Each sapling therefore grows its own species' feature and never another's.
            UnaryOperator<BlockBehaviour.Properties> saplingProps = props -> props.mapColor(MapColor.PLANT)
                    .noCollision()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .pushReaction(PushReaction.POPPED);
            // Shorepalm has its own sapling block; everything else uses the
            // plain SaplingBlock.
            DeferredBlock<? extends SaplingBlock> sapling = tree == WildTree.SHOREPALM
                    ? BLOCKS.registerBlock(tree.sapling(),
                    props -> new ShoreSaplingBlock(grower, props), saplingProps)
                    : BLOCKS.registerBlock(tree.sapling(),
                    props -> new SaplingBlock(grower, props), saplingProps);

            // The maps are filled only after all four blocks for this species are queued, so each
            // key maps to the handles from this pass.
            LOGS.put(tree, log);
            PLANKS.put(tree, planks);
            LEAVES.put(tree, leaves);
            SAPLINGS.put(tree, sapling);

            // Each block gets a block item under the block's own name, in the same log, planks,
            // leaves, sapling order.
            ITEMS.registerSimpleBlockItem(log);
            ITEMS.registerSimpleBlockItem(planks);
            ITEMS.registerSimpleBlockItem(leaves);
            ITEMS.registerSimpleBlockItem(sapling);
        }

        // PITCH and MARSHCANE both go through NatureBlocks.fuel, with 1600 here against 100 for
        // marshcane, so pitch's value is sixteen times the cane's.
        PITCH = ITEMS.registerItem("pitch", Item::new,
                props -> NatureBlocks.fuel(props, 1600));

        COCONUT = ITEMS.registerSimpleItem("coconut");
        // The only food item in this class: 3 nutrition with a 0.5 saturation modifier.
        COCONUT_MEAT = ITEMS.registerItem("coconut_meat", Item::new,
                props -> props.food(new FoodProperties.Builder()
                        .nutrition(3)
                        .saturationModifier(0.5f)
                        .build()));
        COIR = ITEMS.registerSimpleItem("coir");
        SOAP = ITEMS.registerSimpleItem("soap");

        // Vanilla sugar cane behaviour under a new name. Its properties match the sapling
        // properties above but are written out here because saplingProps is local to the loop.
        MARSHCANE_BLOCK = BLOCKS.registerBlock("marshcane", SugarCaneBlock::new,
                props -> props.mapColor(MapColor.PLANT)
                        .noCollision()
                        .randomTicks()
                        .instabreak()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.POPPED));
        // The cane's block item carries the fuel setting, so the placed block and the burnable
        // item are one registry entry.
        MARSHCANE = ITEMS.registerSimpleBlockItem(MARSHCANE_BLOCK, props -> NatureBlocks.fuel(props, 100));
        STARCH = ITEMS.registerSimpleItem("starch");

        SULPHUR_CRUST = BLOCKS.registerSimpleBlock("sulphur_crust",
                props -> props.mapColor(MapColor.COLOR_YELLOW)
                        .strength(0.6f)
                        .sound(SoundType.NETHERRACK));
        SULPHUR_CRUST_ITEM = ITEMS.registerSimpleBlockItem(SULPHUR_CRUST);

        // The two floats set the cluster's shape, height 7 and offset 10. The color and the extra
        // value are passed to NatureBlocks.clusterProperties.
        BLUSHSTONE_CLUSTER = BLOCKS.registerBlock("blushstone_cluster",
                props -> new AmethystClusterBlock(7.0f, 10.0f, props),
                props -> NatureBlocks.clusterProperties(props, MapColor.COLOR_PINK, 5));
        BLUSHSTONE_CLUSTER_ITEM = ITEMS.registerSimpleBlockItem(BLUSHSTONE_CLUSTER);
        BLUSHSTONE_SHARD = ITEMS.registerSimpleItem("blushstone_shard");
        BLUSHSTONE_LENS = ITEMS.registerSimpleItem("blushstone_lens");
        BLUSHSTONE_RESONATOR = ITEMS.registerSimpleItem("blushstone_resonator");

        // Every state of this mushroom emits light level 10. BLIGHTCAP below uses the same block
        // class and properties but no light level.
        LANTERNCAP = BLOCKS.registerBlock("lanterncap", WildMushroomBlock::new,
                props -> props.mapColor(MapColor.COLOR_LIGHT_GREEN)
                        .noCollision()
                        .instabreak()
                        .sound(SoundType.GRASS)
                        .lightLevel(state -> 10)
                        .pushReaction(PushReaction.POPPED));
        LANTERNCAP_ITEM = ITEMS.registerSimpleBlockItem(LANTERNCAP);
        PHOSPHOR = ITEMS.registerSimpleItem("phosphor");
        LUMINOUS_PAINT = ITEMS.registerSimpleItem("luminous_paint");
        TANWOOD_BARK = ITEMS.registerSimpleItem("tanwood_bark");
        // The crop block gets no item of its own. The seeds item below is the BlockItem that
        // places it.
        BREWGRAIN_CROP = BLOCKS.registerBlock("brewgrain_crop", BrewgrainBlock::new,
                props -> props.mapColor(MapColor.PLANT)
                        .noCollision()
                        .randomTicks()
                        .instabreak()
                        .sound(SoundType.CROP)
                        .pushReaction(PushReaction.POPPED));
        // get() sits inside the factory because the crop block exists only once block registration
        // has run. Calling it directly in the static block would fail.
        BREWGRAIN_SEEDS = ITEMS.registerItem("brewgrain_seeds",
                props -> new BlockItem(BREWGRAIN_CROP.get(), props));
        BREWGRAIN = ITEMS.registerSimpleItem("brewgrain");
        MALT = ITEMS.registerSimpleItem("malt");
        BLIGHTCAP = BLOCKS.registerBlock("blightcap", WildMushroomBlock::new,
                props -> props.mapColor(MapColor.COLOR_PURPLE)
                        .noCollision()
                        .instabreak()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.POPPED));
        BLIGHTCAP_ITEM = ITEMS.registerSimpleBlockItem(BLIGHTCAP);

        // A carpet-style block: thin, weak at 0.1 strength, and popped off when pushed by a
        // piston.
        FROSTMOSS = BLOCKS.registerBlock("frostmoss", CarpetBlock::new,
                props -> props.mapColor(MapColor.COLOR_PURPLE)
                        .strength(0.1f)
                        .sound(SoundType.MOSS_CARPET)
                        .pushReaction(PushReaction.POPPED));
        FROSTMOSS_ITEM = ITEMS.registerSimpleBlockItem(FROSTMOSS);
        // Plain full block with strength 1, which sets both hardness and blast resistance to 1.
        PERMAFROST = BLOCKS.registerSimpleBlock("permafrost",
                props -> props.mapColor(MapColor.ICE)
                        .strength(1.0f)
                        .sound(SoundType.GRAVEL));
        PERMAFROST_ITEM = ITEMS.registerSimpleBlockItem(PERMAFROST);

        // Falling sand block with an ochre dust color.
        OCHRE_SAND = BLOCKS.registerBlock("ochre_sand",
                props -> new ColoredFallingBlock(new ColorRGBA(0xFFB8702E), props),
                props -> props.mapColor(MapColor.COLOR_ORANGE)
                        .strength(0.5f)
                        .sound(SoundType.SAND));
        // The falling block's dust color is fixed by the ColorRGBA passed to ColoredFallingBlock
        // above; the pigment is a separate plain item.
        OCHRE_SAND_ITEM = ITEMS.registerSimpleBlockItem(OCHRE_SAND);
        OCHRE_PIGMENT = ITEMS.registerSimpleItem("ochre_pigment");
    }

    /**
     * Must be called with the mod event bus during mod construction. Until then nothing queued
     * above is created, and any handle's get() has nothing to return.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    /**
     * Private so the class is never instantiated.
     */
    private WildFlora() {
    }
}
