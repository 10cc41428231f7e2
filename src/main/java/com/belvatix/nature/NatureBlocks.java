/*
 * Declares the mod's natural blocks and items on two NeoForge deferred registers, filling them
 * from static field initializers and static blocks that run in textual order when the class first
 * loads. Enum-keyed maps expose the holders for flowers, clays and tree parts so other code can
 * look them up by kind. Cross-references between blocks and items go through suppliers or get()
 * calls placed inside factories, so nothing is resolved until the registries fire. register must
 * be given the mod event bus for either register, or the tree features, to take effect.
 */
package com.belvatix.nature;

import com.belvatix.item.CraftingToolItem;
import com.belvatix.item.RockFileItem;
import com.belvatix.knapping.KnappingRockItem;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.providers.number.floats.ContextFloatProviders;
import net.minecraft.world.level.storage.loot.providers.number.floats.ResolvableFloat;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred registrations for the wild survival materials: indicator flowers, tar seeps and
 * gas vents, meteorites, placer sands and gravels, clays, peat, natural logs, mineral
 * clusters, trees, forage, loose ground pickups and rock tools.
 */
public final class NatureBlocks {

    /**
     * Both registers use the belvatix namespace, so every id below becomes belvatix:<id>.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    /**
     * Items share the namespace, so a block item registered from a block holder takes the block's
     * id.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    // --- indicator flowers ----------------------------------------------------------------
    public static final Map<IndicatorFlower, DeferredBlock<IndicatorFlowerBlock>> FLOWERS =
            new EnumMap<>(IndicatorFlower.class);
    /**
     * Filled in the same loop as FLOWERS, so both maps always hold the same keys.
     */
    public static final Map<IndicatorFlower, DeferredItem<BlockItem>> FLOWER_ITEMS =
            new EnumMap<>(IndicatorFlower.class);

    static {
        // Each flower constant yields exactly one block and one block item, both named by its id.
        for (IndicatorFlower flower : IndicatorFlower.values()) {
            // A switch expression over an enum with no default must cover every constant to
            // compile, so a new flower cannot be added without choosing its effect here.
            Holder<MobEffect> effect = switch (flower) {
                case VERDIGRIS_BELL -> MobEffects.WATER_BREATHING;
                case RUSTBLOOM -> MobEffects.HASTE;
                case GILT_CROWN -> MobEffects.LUCK;
                case PEWTER_THISTLE -> MobEffects.RESISTANCE;
                case GHOSTPETAL -> MobEffects.NIGHT_VISION;
            };
            // The shared flower properties are applied first and light is chained after, so only
            // GHOSTPETAL glows, at level 4, and every other flower stays at 0.
            DeferredBlock<IndicatorFlowerBlock> block = BLOCKS.registerBlock(flower.id,
                    p -> new IndicatorFlowerBlock(flower, effect, p),
                    p -> flowerProperties(p)
                            .lightLevel(s -> flower == IndicatorFlower.GHOSTPETAL ? 4 : 0));
            // Stores the holder, not the block; the block does not exist until the registry event
            // runs.
            FLOWERS.put(flower, block);
            // The item is registered right after its block so both share the flower's id.
            FLOWER_ITEMS.put(flower, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // --- tar seeps & gas vents ------------------------------------------------------------
    public static final DeferredBlock<Block> TAR_SEEP = BLOCKS.registerSimpleBlock("tar_seep",
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.8F)
                    .sound(SoundType.HONEY_BLOCK).speedFactor(0.4F).jumpFactor(0.5F));
    /**
     * The block's class is passed as a constructor reference that receives the built properties.
     */
    public static final DeferredBlock<GasVentBlock> GAS_VENT = BLOCKS.registerBlock("gas_vent",
            GasVentBlock::new,
            p -> p.mapColor(MapColor.STONE).strength(1.5F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.TUFF));
    /**
     * This item and the next are plain placers for the two blocks above.
     */
    public static final DeferredItem<BlockItem> TAR_SEEP_ITEM = ITEMS.registerSimpleBlockItem(TAR_SEEP);
    public static final DeferredItem<BlockItem> GAS_VENT_ITEM = ITEMS.registerSimpleBlockItem(GAS_VENT);

    /**
     * 1600 burn ticks is 80 seconds at 20 ticks per second.
     */
    public static final DeferredItem<Item> BITUMEN = ITEMS.registerItem("bitumen", Item::new,
            p -> fuel(p, 1600));

    /**
     * Hardness 5.0 and blast resistance 9.0; with requiresCorrectToolForDrops it drops nothing
     * unless broken with a tool counted as correct for it.
     */
    public static final DeferredBlock<Block> METEORITE = BLOCKS.registerSimpleBlock("meteorite",
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(5.0F, 9.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.ANCIENT_DEBRIS));
    public static final DeferredItem<BlockItem> METEORITE_ITEM = ITEMS.registerSimpleBlockItem(METEORITE);
    /**
     * A plain item with default properties.
     */
    public static final DeferredItem<Item> RAW_METEORIC_IRON = ITEMS.registerSimpleItem("raw_meteoric_iron");

    /**
     * Falls like sand; the color passed in is the one the falling block uses for its dust
     * particles.
     */
    public static final DeferredBlock<ColoredFallingBlock> BLACK_SAND = BLOCKS.registerBlock(
            "black_sand", p -> new ColoredFallingBlock(new ColorRGBA(0xFF2E2C2E), p),
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.5F).sound(SoundType.SAND));
    /**
     * Same strength and sound as the auriferous gravel below; only id and color differ.
     */
    public static final DeferredBlock<ColoredFallingBlock> TINSTONE_GRAVEL = BLOCKS.registerBlock(
            "tinstone_gravel", p -> new ColoredFallingBlock(new ColorRGBA(0xFF7A7470), p),
            p -> p.mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Falls like gravel, with its own fixed dust color.
     */
    public static final DeferredBlock<ColoredFallingBlock> AURIFEROUS_GRAVEL = BLOCKS.registerBlock(
            "auriferous_gravel", p -> new ColoredFallingBlock(new ColorRGBA(0xFF8A8070), p),
            p -> p.mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Each of these three items places the matching falling block.
     */
    public static final DeferredItem<BlockItem> BLACK_SAND_ITEM = ITEMS.registerSimpleBlockItem(BLACK_SAND);
    public static final DeferredItem<BlockItem> TINSTONE_GRAVEL_ITEM = ITEMS.registerSimpleBlockItem(TINSTONE_GRAVEL);
    public static final DeferredItem<BlockItem> AURIFEROUS_GRAVEL_ITEM = ITEMS.registerSimpleBlockItem(AURIFEROUS_GRAVEL);

    /**
     * Uses the sand map color, unlike the black sand above.
     */
    public static final DeferredBlock<ColoredFallingBlock> HEAVY_MINERAL_SAND = BLOCKS.registerBlock(
            "heavy_mineral_sand", p -> new ColoredFallingBlock(new ColorRGBA(0xFFB8A88A), p),
            p -> p.mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    /**
     * Places the heavy mineral sand block.
     */
    public static final DeferredItem<BlockItem> HEAVY_MINERAL_SAND_ITEM = ITEMS.registerSimpleBlockItem(HEAVY_MINERAL_SAND);

    // --- clay: blocks + balls ---------------------------------------------------------------
    public static final Map<ClayKind, DeferredBlock<Block>> CLAYS = new EnumMap<>(ClayKind.class);
    /**
     * Kept parallel to CLAYS; each kind owns both a block id and a ball id.
     */
    public static final Map<ClayKind, DeferredItem<Item>> CLAY_BALLS = new EnumMap<>(ClayKind.class);

    static {
        // One block, one block item and one ball per clay kind; every kind gets identical block
        // properties.
        for (ClayKind kind : ClayKind.values()) {
            DeferredBlock<Block> block = BLOCKS.registerSimpleBlock(kind.blockId,
                    p -> p.mapColor(MapColor.CLAY).instrument(NoteBlockInstrument.FLUTE)
                            .strength(0.6F).sound(SoundType.GRAVEL));
            CLAYS.put(kind, block);
            // The block item's holder is not stored; only the block and the ball are exposed
            // through the maps.
            ITEMS.registerSimpleBlockItem(block);
            // The ball is a separate plain item with its own id, not a placer for the clay block.
            CLAY_BALLS.put(kind, ITEMS.registerSimpleItem(kind.ballId));
        }
    }

    // --- peat -------------------------------------------------------------------------------
    public static final DeferredBlock<Block> PEAT = BLOCKS.registerSimpleBlock("peat",
            p -> p.mapColor(MapColor.COLOR_BROWN).strength(0.6F).sound(SoundType.ROOTED_DIRT));
    /**
     * 800 burn ticks, 40 seconds; the fuel component is attached through the block item's
     * properties operator.
     */
    public static final DeferredItem<BlockItem> PEAT_ITEM = ITEMS.registerSimpleBlockItem(PEAT,
            p -> fuel(p, 800));
    /**
     * 1000 ticks, more than raw peat's 800.
     */
    public static final DeferredItem<Item> PEAT_BRICK = ITEMS.registerItem("peat_brick",
            Item::new, p -> fuel(p, 1000));

    // --- dry, rotten and mossy logs ---------------------------------------------------------
    public static final DeferredBlock<NaturalLogBlock> DRY_LOG = BLOCKS.registerBlock(
            "dry_log", NaturalLogBlock::new,
            p -> p.mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
                    .strength(1.5F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * Unlike the dry and mossy logs it sets no note block instrument, and it is weaker at 0.8.
     */
    public static final DeferredBlock<RotatedPillarBlock> ROTTEN_LOG = BLOCKS.registerBlock(
            "rotten_log", RotatedPillarBlock::new,
            p -> p.mapColor(MapColor.COLOR_BROWN).strength(0.8F)
                    .sound(SoundType.NETHER_WOOD).ignitedByLava());
    /**
     * Hardest of the three natural logs at 2.0.
     */
    public static final DeferredBlock<RotatedPillarBlock> MOSSY_LOG = BLOCKS.registerBlock(
            "mossy_log", RotatedPillarBlock::new,
            p -> p.mapColor(MapColor.COLOR_GREEN).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * Only the dry log of the three gets a fuel component, 400 ticks or 20 seconds.
     */
    public static final DeferredItem<BlockItem> DRY_LOG_ITEM = ITEMS.registerSimpleBlockItem(DRY_LOG,
            p -> fuel(p, 400));
    /**
     * Plain block item with no fuel component.
     */
    public static final DeferredItem<BlockItem> ROTTEN_LOG_ITEM = ITEMS.registerSimpleBlockItem(ROTTEN_LOG);
    /**
     * Plain block item with no fuel component.
     */
    public static final DeferredItem<BlockItem> MOSSY_LOG_ITEM = ITEMS.registerSimpleBlockItem(MOSSY_LOG);
    /**
     * 200 ticks, 10 seconds, the shortest burn among the fuels here.
     */
    public static final DeferredItem<Item> TINDER_CONK = ITEMS.registerItem("tinder_conk",
            Item::new, p -> fuel(p, 200));

    // --- sulfur & quartz clusters -----------------------------------------------------------
    public static final DeferredBlock<AmethystClusterBlock> SULFUR_CLUSTER = BLOCKS.registerBlock(
            "sulfur_cluster", p -> new AmethystClusterBlock(7.0F, 10.0F, p),
            p -> clusterProperties(p, MapColor.COLOR_YELLOW, 6));
    /**
     * Same shape arguments as the sulfur cluster, but light 4 instead of 6.
     */
    public static final DeferredBlock<AmethystClusterBlock> QUARTZ_CLUSTER = BLOCKS.registerBlock(
            "quartz_cluster", p -> new AmethystClusterBlock(7.0F, 10.0F, p),
            p -> clusterProperties(p, MapColor.QUARTZ, 4));
    /**
     * The next two items place the clusters.
     */
    public static final DeferredItem<BlockItem> SULFUR_CLUSTER_ITEM = ITEMS.registerSimpleBlockItem(SULFUR_CLUSTER);
    public static final DeferredItem<BlockItem> QUARTZ_CLUSTER_ITEM = ITEMS.registerSimpleBlockItem(QUARTZ_CLUSTER);

    // --- trees: every species registered uniformly ------------------------------------------
    public static final Map<NatureTree, DeferredBlock<? extends RotatedPillarBlock>> LOGS =
            new EnumMap<>(NatureTree.class);
    /**
     * Each of the four tree maps gets one entry per species in the loop below.
     */
    public static final Map<NatureTree, DeferredBlock<Block>> PLANKS = new EnumMap<>(NatureTree.class);
    /**
     * Leaves of every species share one set of properties.
     */
    public static final Map<NatureTree, DeferredBlock<LeavesBlock>> LEAVES = new EnumMap<>(NatureTree.class);
    /**
     * Each sapling is bound to a grower built for its own species.
     */
    public static final Map<NatureTree, DeferredBlock<SaplingBlock>> SAPLINGS = new EnumMap<>(NatureTree.class);

    static {
        // Every species gets a log, planks, leaves and sapling, plus a block item for each, so
        // adding a constant adds eight registrations.
        for (NatureTree tree : NatureTree.values()) {
            // A sapling grows the configured feature registered as belvatix:<id>_tree. The same
            // key is both the single weighted entry and the grower's last argument.
            ResourceKey<Feature> treeFeature = ResourceKey.create(Registries.FEATURE,
                    Identifier.fromNamespaceAndPath("belvatix", tree.id + "_tree"));
            // The grower's name is belvatix_<id>, so it differs per species; the two empty lists
            // give no alternative features.
            TreeGrower grower = new TreeGrower("belvatix_" + tree.id,
                    WeightedList.of(treeFeature), WeightedList.of(), WeightedList.of(), treeFeature);

            // Shared log properties, captured by both branches below so the sap log only adds
            // random ticking on top.
            UnaryOperator<BlockBehaviour.Properties> log = p -> p.mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS).strength(2.0F)
                    .sound(SoundType.WOOD).ignitedByLava();
            // The wildcard type lets the map hold both SapLogBlock and plain RotatedPillarBlock
            // holders; only SUGARWOOD gets the sap block and random ticks.
            DeferredBlock<? extends RotatedPillarBlock> logBlock =
                    tree == NatureTree.SUGARWOOD
                            ? BLOCKS.registerBlock(tree.log(), SapLogBlock::new,
                                    p -> log.apply(p).randomTicks())
                            : BLOCKS.registerBlock(tree.log(), RotatedPillarBlock::new, log);
            // Hardness 2.0 with blast resistance 3.0.
            DeferredBlock<Block> planks = BLOCKS.registerSimpleBlock(tree.planks(),
                    p -> p.mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
                            .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
            // Leaves don't suffocate, don't conduct redstone and don't occlude, so mobs and light
            // pass through normally; random ticks are enabled.
            DeferredBlock<LeavesBlock> leaves = BLOCKS.registerBlock(tree.leaves(),
                    p -> new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p),
                    p -> p.mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                            .sound(SoundType.GRASS).noOcclusion()
                            .isValidSpawn(Blocks::ocelotOrParrot)
                            .isSuffocating((s, l, pos) -> false)
                            .ignitedByLava().pushReaction(PushReaction.POPPED)
                            .isRedstoneConductor((s, l, pos) -> false));
            // Each sapling captures the grower made for its own species in this iteration.
            DeferredBlock<SaplingBlock> sapling = BLOCKS.registerBlock(tree.sapling(),
                    p -> new SaplingBlock(grower, p),
                    p -> p.mapColor(MapColor.PLANT).noCollision().randomTicks()
                            .instabreak().sound(SoundType.GRASS)
                            .pushReaction(PushReaction.POPPED));

            // Only block holders go into maps; the four block items' holders are not kept.
            LOGS.put(tree, logBlock);
            PLANKS.put(tree, planks);
            LEAVES.put(tree, leaves);
            SAPLINGS.put(tree, sapling);
            // Each item takes its block's id, so these need no names of their own.
            ITEMS.registerSimpleBlockItem(logBlock);
            ITEMS.registerSimpleBlockItem(planks);
            ITEMS.registerSimpleBlockItem(leaves);
            ITEMS.registerSimpleBlockItem(sapling);
        }
    }

    // --- sugarwood sap & syrup --------------------------------------------------------------
    public static final DeferredItem<Item> SUGARWOOD_SAP = ITEMS.registerSimpleItem("sugarwood_sap");
    /**
     * Nutrition 4 with modifier 0.4 gives 4 × 0.4 × 2 = 3.2 saturation.
     */
    public static final DeferredItem<Item> SUGARWOOD_SYRUP = ITEMS.registerItem("sugarwood_syrup",
            Item::new, p -> p.food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));

    // --- peppercorns ------------------------------------------------------------------------
    public static final DeferredItem<Item> PEPPERCORNS = ITEMS.registerItem("peppercorns",
            Item::new, p -> p.food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F).build()));

    // --- berry bushes -----------------------------------------------------------------------
    public static final DeferredBlock<BerryBushBlock> DUSKBERRY_BUSH = BLOCKS.registerBlock(
            "duskberry_bush", p -> new BerryBushBlock(() -> NatureBlocks.DUSKBERRIES.get(), p),
            NatureBlocks::bushProperties);
    /**
     * The drop is a supplier because SUNBERRIES is declared further down and is still null while
     * this field initializes; the supplier reads it only when called.
     */
    public static final DeferredBlock<BerryBushBlock> SUNBERRY_BUSH = BLOCKS.registerBlock(
            "sunberry_bush", p -> new BerryBushBlock(() -> NatureBlocks.SUNBERRIES.get(), p),
            NatureBlocks::bushProperties);
    /** The berries place their bush, so they double as its seed. */
    public static final DeferredItem<BlockItem> DUSKBERRIES = ITEMS.registerItem("duskberries",
            p -> new BlockItem(DUSKBERRY_BUSH.get(), p),
            p -> p.food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F).build()));
    /**
     * SUNBERRY_BUSH.get() runs inside the factory, at item registration, after the bush block has
     * been created.
     */
    public static final DeferredItem<BlockItem> SUNBERRIES = ITEMS.registerItem("sunberries",
            p -> new BlockItem(SUNBERRY_BUSH.get(), p),
            p -> p.food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.1F).build()));

    // --- wild beehives & beeswax ------------------------------------------------------------
    public static final DeferredBlock<Block> WILD_BEEHIVE = BLOCKS.registerSimpleBlock(
            "wild_beehive", p -> p.mapColor(MapColor.COLOR_YELLOW).strength(0.6F)
                    .sound(SoundType.WOOD).ignitedByLava());
    /**
     * Plain placer for the wild beehive.
     */
    public static final DeferredItem<BlockItem> WILD_BEEHIVE_ITEM =
            ITEMS.registerSimpleBlockItem(WILD_BEEHIVE);
    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> BEESWAX = ITEMS.registerSimpleItem("beeswax");

    /** Loose sticks lying on the ground. */
    public static final DeferredBlock<LooseGroundBlock> LOOSE_STICKS = BLOCKS.registerBlock(
            "loose_sticks",
            p -> new LooseGroundBlock(Block.box(1, 0, 1, 15, 1.5, 15), () -> Items.STICK, 2, p),
            p -> p.mapColor(MapColor.WOOD).noCollision().instabreak()
                    .sound(SoundType.WOOD).pushReaction(PushReaction.POPPED));

    /** A loose rock lying on the ground. */
    public static final DeferredBlock<LooseGroundBlock> LOOSE_ROCK = BLOCKS.registerBlock(
            "loose_rock",
            p -> new LooseGroundBlock(Block.box(4, 0, 4, 12, 2, 12), () -> NatureBlocks.ROCK.get(), 1, p),
            p -> p.mapColor(MapColor.STONE).noCollision().instabreak()
                    .sound(SoundType.STONE).pushReaction(PushReaction.POPPED));

    /** The rock item; it places the loose rock block. */
    public static final DeferredItem<BlockItem> ROCK = ITEMS.registerItem("rock",
            p -> new KnappingRockItem(LOOSE_ROCK.get(), p));

    /** The five rock tools, keyed by item id. */
    public static final Map<String, DeferredItem<Item>> ROCK_TOOLS = new LinkedHashMap<>();

    /** Durability of the shared rock tool material. */
    public static final int ROCK_TOOL_DURABILITY = 48;

    static {
        // Rock tool material; repairs with items tagged belvatix:rocks.
        ToolMaterial rockTier = new ToolMaterial(BlockTags.INCORRECT_FOR_WOODEN_TOOL,
                ROCK_TOOL_DURABILITY, 2.5F, 0.0F, 1,
                TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(
                        "belvatix", "rocks")));
        // Attack speed −2.8 on the base 4.0 leaves 1.2 swings per second.
        ROCK_TOOLS.put("rock_pick", ITEMS.registerItem("rock_pick", Item::new,
                p -> p.pickaxe(rockTier, 1.0F, -2.8F)));
        // Attack damage 5.0 with speed −3.2, giving 0.8 swings per second.
        ROCK_TOOLS.put("rock_hatchet", ITEMS.registerItem("rock_hatchet", Item::new,
                p -> p.axe(rockTier, 5.0F, -3.2F)));
        // Uses the crafting tool item class but sword stats: 2.0 damage plus the base 1 gives 3,
        // and 4.0 − 2.2 gives 1.8 speed.
        ROCK_TOOLS.put("rock_knife", ITEMS.registerItem("rock_knife", CraftingToolItem::new,
                p -> p.sword(rockTier, 2.0F, -2.2F)));
        // Shovel stats, 1.5 damage and −3.0 speed.
        ROCK_TOOLS.put("rock_spade", ITEMS.registerItem("rock_spade", Item::new,
                p -> p.shovel(rockTier, 1.5F, -3.0F)));
        // Hoe with no added damage.
        ROCK_TOOLS.put("rock_hoe", ITEMS.registerItem("rock_hoe", Item::new,
                p -> p.hoe(rockTier, 0.0F, -3.0F)));
    }

    /**
     * Durability 80 is set directly and does not come from the rock tool material's 48.
     */
    public static final DeferredItem<RockFileItem> ROCK_FILE = ITEMS.registerItem("rock_file",
            RockFileItem::new, p -> p.durability(80));

    /**
     * Referenced by method from both bush registrations so they share one property set; no
     * strength is set here.
     */
    static BlockBehaviour.Properties bushProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.PLANT).randomTicks().noCollision()
                .sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.POPPED);
    }

    /**
     * The light level is a constant captured by the lambda, so every state of the cluster emits
     * the same light.
     */
    static BlockBehaviour.Properties clusterProperties(BlockBehaviour.Properties p,
            MapColor color, int light) {
        return p.mapColor(color).forceSolidOn().noOcclusion()
                .sound(SoundType.AMETHYST_CLUSTER).strength(1.5F)
                .lightLevel(s -> light).pushReaction(PushReaction.POPPED);
    }

    /**
     * XZ offset shifts each flower sideways by a per-position amount; callers chain light on top
     * of the returned properties.
     */
    static BlockBehaviour.Properties flowerProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.PLANT).noCollision().instabreak()
                .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.POPPED);
    }

    /** Marks the item as cooking fuel burning for the given ticks at the default speed multiplier. */
    public static Item.Properties fuel(Item.Properties properties, int burnTicks) {
        // Burn time is a fixed constant, while the speed multiplier is a reference resolved
        // through the cooking context; the same properties object is returned for chaining.
        return properties.component(DataComponents.COOKING_FUEL, new CookingFuel(
                new ResolvableInt.Constant(burnTicks),
                new ResolvableFloat.Reference(ContextFloatProviders.COOKING_DEFAULT_SPEED_MULTIPLIER)));
    }

    /**
     * Attaches both registers to the bus so their entries are created when the registry events
     * fire, then registers the tree features.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        NatureFeatures.register(modEventBus);
    }

    /**
     * Only static members are used, so instances are never needed.
     */
    private NatureBlocks() {
    }
}
