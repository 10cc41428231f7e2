// Stand-in for the host: the game's own blocks that the mod touches, registered under minecraft:.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noCollision().noLootTable().air()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().replaceable().noCollision().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(p(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(p(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(p(MapColor.STONE, -1.0F, 3600000.0F, SoundType.STONE)));
    public static final Block DIRT = register("dirt", new Block(p(MapColor.DIRT, 0.5F, SoundType.GRAVEL)));
    /**
     * Full collision box here; the game's mud collides as 14/16 of a block tall, so entities sink
     * a little into it.
     */
    public static final Block MUD = register("mud", new Block(p(MapColor.DIRT, 0.5F, SoundType.MUD)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(p(MapColor.DIRT, 0.5F, SoundType.GRAVEL)));
    /**
     * Plain block here with no snowy property, unlike the game's grass block, which carries one
     * and turns it on under snow.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(p(MapColor.PLANT, 0.6F, SoundType.GRASS).randomTicks()));
    /**
     * Full-height plain block here; the game's path block is 15/16 of a block tall.
     */
    public static final Block DIRT_PATH = register("dirt_path", new Block(p(MapColor.DIRT, 0.65F, SoundType.GRASS)));
    /**
     * Plain block here without the game's moisture property (0 to 7) or its 15/16 height.
     */
    public static final Block FARMLAND = register("farmland", new Block(p(MapColor.DIRT, 0.6F, SoundType.GRAVEL).randomTicks()));
    /**
     * Sand, red sand and gravel are plain blocks here and never fall, unlike the game, where all
     * three fall when unsupported.
     */
    public static final Block SAND = register("sand", new Block(p(MapColor.SAND, 0.5F, SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(p(MapColor.COLOR_ORANGE, 0.5F, SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(p(MapColor.STONE, 0.6F, SoundType.GRAVEL)));
    public static final Block SANDSTONE = register("sandstone", new Block(p(MapColor.SAND, 0.8F, SoundType.STONE)));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(p(MapColor.SAND, 0.8F, SoundType.STONE)));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(p(MapColor.SAND, 0.8F, SoundType.STONE)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(p(MapColor.SAND, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(p(MapColor.COLOR_ORANGE, 0.8F, SoundType.STONE)));
    /**
     * Unlike the game, many mineable blocks here lack requiresCorrectToolForDrops, among them this
     * one and the other bricks, the sandstones, obsidian, end stone, purpur, terracotta,
     * blackstone and the metal and gem storage blocks, all of which the game marks as needing the
     * correct tool for drops.
     */
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(p(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block BRICKS = register("bricks", new Block(p(MapColor.COLOR_RED, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block MUD_BRICKS = register("mud_bricks", new Block(p(MapColor.TERRACOTTA_WHITE, 1.5F, 3.0F, SoundType.MUD)));
    public static final Block BLACKSTONE = register("blackstone", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(p(MapColor.COLOR_BLACK, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(p(MapColor.COLOR_BLACK, 1.25F, 4.2F, SoundType.STONE)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new RotatedPillarBlock(p(MapColor.COLOR_BLACK, 1.25F, 4.2F, SoundType.STONE)));
    public static final Block END_STONE = register("end_stone", new Block(p(MapColor.SAND, 3.0F, 9.0F, SoundType.STONE)));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(p(MapColor.SAND, 3.0F, 9.0F, SoundType.STONE)));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(p(MapColor.COLOR_MAGENTA, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", new RotatedPillarBlock(p(MapColor.COLOR_MAGENTA, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block OBSIDIAN = register("obsidian", new Block(p(MapColor.COLOR_BLACK, 50.0F, 1200.0F, SoundType.STONE)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(p(MapColor.COLOR_BLACK, 50.0F, 1200.0F, SoundType.STONE).lightLevel(s -> 10)));
    public static final Block TERRACOTTA = register("terracotta", new Block(p(MapColor.COLOR_ORANGE, 1.25F, 4.2F, SoundType.STONE)));
    public static final Block TUFF = register("tuff", new Block(p(MapColor.COLOR_GRAY, 1.5F, 6.0F, SoundType.TUFF).requiresCorrectToolForDrops()));
    public static final Block CALCITE = register("calcite", new Block(p(MapColor.TERRACOTTA_WHITE, 0.75F, SoundType.CALCITE)));
    /**
     * Plain block here, and Block.stepOn does nothing, so standing on it deals no damage as the
     * game's magma block does.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(p(MapColor.NETHER, 0.5F, SoundType.STONE).lightLevel(s -> 3)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(p(MapColor.COLOR_PURPLE, 1.5F, SoundType.AMETHYST_CLUSTER)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(p(MapColor.COLOR_GREEN, 0.1F, SoundType.MOSS_CARPET)));
    /**
     * Uses the wool sound here; the game's snow block has its own snow sound.
     */
    public static final Block SNOW_BLOCK = register("snow_block", new Block(p(MapColor.SNOW, 0.2F, SoundType.WOOL)));
    /**
     * Ice, packed ice and blue ice get no friction setting here, while the game gives them 0.98
     * (0.989 for blue ice) to make them slippery.
     */
    public static final Block ICE = register("ice", new Block(p(MapColor.ICE, 0.5F, SoundType.GLASS)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(p(MapColor.ICE, 0.5F, SoundType.GLASS)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(p(MapColor.ICE, 2.8F, SoundType.GLASS)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(p(MapColor.SNOW, 0.25F, SoundType.WOOL).noCollision()));
    public static final Block COAL_BLOCK = register("coal_block", new Block(p(MapColor.COLOR_BLACK, 5.0F, 6.0F, SoundType.STONE)));
    public static final Block IRON_ORE = register("iron_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Nether quartz and nether gold ore are plain blocks here, so unlike the game they drop no
     * experience when mined.
     */
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(p(MapColor.NETHER, 3.0F, 3.0F, SoundType.NETHER_ORE).requiresCorrectToolForDrops()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(p(MapColor.NETHER, 3.0F, 3.0F, SoundType.NETHER_ORE).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new TransparentBlock(p(MapColor.NONE, 0.3F, SoundType.GLASS).noOcclusion()));
    public static final Block TINTED_GLASS = register("tinted_glass", new TransparentBlock(p(MapColor.COLOR_GRAY, 0.3F, SoundType.GLASS).noOcclusion()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(p(MapColor.QUARTZ, 0.3F, SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(p(MapColor.PODZOL, 2.0F, 3.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(p(MapColor.COLOR_BROWN, 2.0F, 3.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(p(MapColor.PODZOL, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(p(MapColor.COLOR_BROWN, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block MANGROVE_LOG = register("mangrove_log", new RotatedPillarBlock(p(MapColor.COLOR_RED, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(p(MapColor.COLOR_YELLOW, 0.5F, SoundType.GRASS)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(p(MapColor.WOOD, 1.5F, SoundType.WOOD).ignitedByLava()));
    /**
     * Crafting, cartography and smithing tables are plain blocks here and open no menu on use,
     * unlike the game.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(p(MapColor.WOOD, 2.5F, SoundType.WOOD).ignitedByLava()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(p(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(p(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block PURPUR_SLAB = register("purpur_slab", new SlabBlock(p(MapColor.COLOR_MAGENTA, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(p(MapColor.PODZOL, 2.0F, 3.0F, SoundType.WOOD)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(p(MapColor.COLOR_BROWN, 2.0F, 3.0F, SoundType.WOOD)));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", new SlabBlock(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block SMOOTH_SANDSTONE_SLAB = register("smooth_sandstone_slab", new SlabBlock(p(MapColor.SAND, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(p(MapColor.STONE, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new CrossCollisionBlock(p(MapColor.PODZOL, 2.0F, 3.0F, SoundType.WOOD)) { });
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new CrossCollisionBlock(p(MapColor.COLOR_BROWN, 2.0F, 3.0F, SoundType.WOOD)) { });
    public static final Block IRON_BARS = register("iron_bars", new CrossCollisionBlock(p(MapColor.NONE, 5.0F, 6.0F, SoundType.METAL).noOcclusion()) { });
    public static final Block LADDER = register("ladder", new LadderBlock(p(MapColor.NONE, 0.4F, SoundType.WOOD).noOcclusion()));
    public static final Block VINE = register("vine", new VineBlock(p(MapColor.PLANT, 0.2F, SoundType.GRASS).noCollision().replaceable()));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new VegetationBlock(p(MapColor.PLANT, 0.0F, SoundType.GRASS).noCollision().replaceable()) { });
    public static final Block DEAD_BUSH = register("dead_bush", new VegetationBlock(p(MapColor.WOOD, 0.0F, SoundType.GRASS).noCollision().replaceable()) { });
    public static final Block POPPY = register("poppy", new VegetationBlock(p(MapColor.COLOR_RED, 0.0F, SoundType.GRASS).noCollision()) { });
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new VegetationBlock(p(MapColor.COLOR_BROWN, 0.0F, SoundType.GRASS).noCollision()) { });
    /**
     * Plain block with no collision here; the game's cobweb slows entities caught in it.
     */
    public static final Block COBWEB = register("cobweb", new Block(p(MapColor.NONE, 4.0F, SoundType.WOOL).noCollision()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.POPPED).noLootTable().liquid().sound(SoundType.EMPTY)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.POPPED).noLootTable().liquid().sound(SoundType.EMPTY)));
    /**
     * This fire overrides nothing, while the game's fire schedules ticks to spread to flammable
     * blocks and burn out, and sets entities inside it alight.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED)) { });
    public static final Block RAIL = register("rail", new RailBlock(p(MapColor.NONE, 0.7F, SoundType.METAL).noCollision()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(p(MapColor.PODZOL, 3.0F, SoundType.WOOD).noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(p(MapColor.METAL, 5.0F, SoundType.METAL).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(p(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block LECTERN = register("lectern", new LecternBlock(p(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(p(MapColor.PODZOL, 2.0F, SoundType.WOOD).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion()));
    /**
     * No block entity here, as AbstractFurnaceBlock extends Block directly, so furnace, blast
     * furnace and smoker hold no items and never smelt; in the game each keeps a block entity that
     * does.
     */
    public static final Block FURNACE = register("furnace", new AbstractFurnaceBlock(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE).lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)) { });
    public static final Block BLAST_FURNACE = register("blast_furnace", new AbstractFurnaceBlock(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE).lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)) { });
    public static final Block SMOKER = register("smoker", new AbstractFurnaceBlock(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE).lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)) { });
    public static final Block CAULDRON = register("cauldron", new AbstractCauldronBlock(p(MapColor.STONE, 2.0F, SoundType.STONE).noOcclusion()) { });
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(p(MapColor.STONE, 2.0F, SoundType.STONE).noOcclusion()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new AbstractCauldronBlock(p(MapColor.STONE, 2.0F, SoundType.STONE).lightLevel(s -> 15).noOcclusion()) { });
    /**
     * Only makes the block entity; the game's spawner also hands out a ticker that runs the
     * spawning.
     */
    public static final Block SPAWNER = register("spawner", new BaseEntityBlock(p(MapColor.STONE, 5.0F, SoundType.METAL).noOcclusion()) {
        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new net.minecraft.world.level.block.entity.SpawnerBlockEntity(pos, state);
        }
    });
    public static final Block BARREL = register("barrel", new BarrelBlock(p(MapColor.WOOD, 2.5F, SoundType.WOOD)));
    public static final Block END_ROD = register("end_rod", Stated.of(p(MapColor.NONE, 0.0F, SoundType.WOOD).lightLevel(s -> 14).noOcclusion(), BlockStateProperties.FACING));
    public static final Block LANTERN = register("lantern", Stated.of(p(MapColor.METAL, 3.5F, SoundType.METAL).lightLevel(s -> 15).noOcclusion(), BlockStateProperties.HANGING, BlockStateProperties.WATERLOGGED));
    public static final Block SOUL_LANTERN = register("soul_lantern", Stated.of(p(MapColor.METAL, 3.5F, SoundType.METAL).lightLevel(s -> 10).noOcclusion(), BlockStateProperties.HANGING, BlockStateProperties.WATERLOGGED));
    public static final Block IRON_CHAIN = register("iron_chain", new RotatedPillarBlock(p(MapColor.NONE, 5.0F, 6.0F, SoundType.CHAIN).noOcclusion()));
    /**
     * Anvil and stonecutter keep only a facing here; the game's anvil also falls like sand, and
     * both open a menu on use.
     */
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", Stated.of(p(MapColor.METAL, 5.0F, 1200.0F, SoundType.ANVIL), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block STONECUTTER = register("stonecutter", Stated.of(p(MapColor.STONE, 3.5F, SoundType.STONE), BlockStateProperties.HORIZONTAL_FACING));
    /**
     * Bee nest and beehive have only a facing here; the game adds a honey level from 0 to 5 and a
     * block entity holding the bees.
     */
    public static final Block BEE_NEST = register("bee_nest", Stated.of(p(MapColor.COLOR_YELLOW, 0.3F, SoundType.WOOD), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block BEEHIVE = register("beehive", Stated.of(p(MapColor.WOOD, 0.6F, SoundType.WOOD), BlockStateProperties.HORIZONTAL_FACING));
    /**
     * Plain block here; the game's brewing stand has three bottle properties and a block entity
     * that brews.
     */
    public static final Block BREWING_STAND = register("brewing_stand", new Block(p(MapColor.METAL, 0.5F, SoundType.STONE).lightLevel(s -> 1).noOcclusion()));
    /**
     * Plain block here; the game's detector has power (0 to 15) and inverted properties and gives
     * a redstone signal from daylight.
     */
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", new Block(p(MapColor.WOOD, 0.2F, SoundType.WOOD)));
    public static final Block STRAW_BED = register("straw_bed", Stated.of(p(MapColor.COLOR_YELLOW, 0.2F, SoundType.WOOD).noOcclusion(), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART));
    /**
     * Beds have only facing and part here; the game's bed also has an occupied property and can be
     * slept in.
     */
    public static final Dyed BED = new Dyed("bed", color -> Stated.of(p(color.getMapColor(), 0.2F, SoundType.WOOD).noOcclusion(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART));
    public static final Dyed CARPET = new Dyed("carpet", color -> new CarpetBlock(p(color.getMapColor(), 0.1F, SoundType.WOOL).ignitedByLava()));
    public static final Dyed WOOL = new Dyed("wool", color -> new Block(p(color.getMapColor(), 0.8F, SoundType.WOOL).ignitedByLava()));
    public static final Dyed STAINED_GLASS = new Dyed("stained_glass", color -> new TransparentBlock(p(color.getMapColor(), 0.3F, SoundType.GLASS).noOcclusion()));
    public static final Dyed DYED_TERRACOTTA = new Dyed("terracotta", color -> new Block(p(color.getMapColor(), 1.25F, 4.2F, SoundType.STONE)));
    /**
     * Every stage comes from the same factory with no weathering behaviour, unlike the game, where
     * unwaxed copper randomly ages to the next stage and waxing stops that.
     */
    public static final Copper COPPER_BARS = new Copper("copper_bars", () -> new CrossCollisionBlock(p(MapColor.COLOR_ORANGE, 5.0F, 6.0F, SoundType.COPPER).noOcclusion()) { });
    public static final Copper LIGHTNING_ROD = new Copper("lightning_rod", () -> Stated.of(p(MapColor.COLOR_ORANGE, 3.0F, 6.0F, SoundType.COPPER).noOcclusion(),
            BlockStateProperties.FACING, BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED));
    public static final Copper CUT_COPPER = new Copper("cut_copper", () -> new Block(p(MapColor.COLOR_ORANGE, 3.0F, 6.0F, SoundType.COPPER)));

    // Ores, storage blocks and stones the mod names by id.
    public static final Block COAL_ORE = register("coal_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block COPPER_ORE = register("copper_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    /**
     * No lit property here; the game's redstone ores light up when touched or stepped on and glow
     * for a while.
     */
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(p(MapColor.STONE, 3.0F, 3.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(p(MapColor.DEEPSLATE, 4.5F, 3.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(p(MapColor.COLOR_ORANGE, 3.0F, 6.0F, SoundType.COPPER)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(p(MapColor.METAL, 5.0F, 6.0F, SoundType.METAL)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(p(MapColor.COLOR_YELLOW, 3.0F, 6.0F, SoundType.METAL)));
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block(p(MapColor.COLOR_BLUE, 3.0F, 3.0F, SoundType.STONE)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(p(MapColor.COLOR_LIGHT_BLUE, 5.0F, 6.0F, SoundType.METAL)));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(p(MapColor.COLOR_GREEN, 5.0F, 6.0F, SoundType.METAL)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(p(MapColor.QUARTZ, 0.8F, 0.8F, SoundType.STONE)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(p(MapColor.QUARTZ, 0.8F, 0.8F, SoundType.STONE)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(p(MapColor.FIRE, 5.0F, 6.0F, SoundType.METAL)) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
            return 15;
        }
    });
    public static final Block GRANITE = register("granite", new Block(p(MapColor.DIRT, 1.5F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(p(MapColor.DIRT, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block DIORITE = register("diorite", new Block(p(MapColor.QUARTZ, 1.5F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(p(MapColor.QUARTZ, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block ANDESITE = register("andesite", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE).requiresCorrectToolForDrops()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(p(MapColor.STONE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block POLISHED_TUFF = register("polished_tuff", new Block(p(MapColor.COLOR_GRAY, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(p(MapColor.COLOR_GRAY, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CHISELED_TUFF = register("chiseled_tuff", new Block(p(MapColor.COLOR_GRAY, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CUT_RED_SANDSTONE = register("cut_red_sandstone", new Block(p(MapColor.COLOR_ORANGE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CHISELED_RED_SANDSTONE = register("chiseled_red_sandstone", new Block(p(MapColor.COLOR_ORANGE, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(p(MapColor.COLOR_BLACK, 1.5F, 6.0F, SoundType.STONE)));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(p(MapColor.DEEPSLATE, 3.0F, 6.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(p(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE).requiresCorrectToolForDrops()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(p(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(p(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(p(MapColor.DEEPSLATE, 3.5F, 6.0F, SoundType.DEEPSLATE)));
    public static final Block NETHERRACK = register("netherrack", new Block(p(MapColor.NETHER, 0.4F, 0.4F, SoundType.NETHERRACK)));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(p(MapColor.NETHER, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block CHISELED_NETHER_BRICKS = register("chiseled_nether_bricks", new Block(p(MapColor.NETHER, 2.0F, 6.0F, SoundType.STONE)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(p(MapColor.COLOR_RED, 1.0F, SoundType.WOOD).lightLevel(s -> 15)));
    public static final Block LODESTONE = register("lodestone", new Block(p(MapColor.METAL, 3.5F, 3.5F, SoundType.STONE)));
    public static final Dyed CONCRETE = new Dyed("concrete", color -> new Block(p(color.getMapColor(), 1.8F, SoundType.STONE)));
    // The game's woods: a log, its stripped form (what an axe leaves) and leaves for each.
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p(MapColor.WOOD, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(p(MapColor.WOOD, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(p(MapColor.PODZOL, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(p(MapColor.SAND, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", new RotatedPillarBlock(p(MapColor.SAND, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(p(MapColor.DIRT, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", new RotatedPillarBlock(p(MapColor.DIRT, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_LOG = register("acacia_log", new RotatedPillarBlock(p(MapColor.COLOR_ORANGE, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", new RotatedPillarBlock(p(MapColor.COLOR_ORANGE, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(p(MapColor.COLOR_BROWN, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", new RotatedPillarBlock(p(MapColor.COLOR_RED, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block CHERRY_LOG = register("cherry_log", new RotatedPillarBlock(p(MapColor.TERRACOTTA_WHITE, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_CHERRY_LOG = register("stripped_cherry_log", new RotatedPillarBlock(p(MapColor.TERRACOTTA_WHITE, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block CHERRY_LEAVES = register("cherry_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block PALE_OAK_LOG = register("pale_oak_log", new RotatedPillarBlock(p(MapColor.QUARTZ, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_PALE_OAK_LOG = register("stripped_pale_oak_log", new RotatedPillarBlock(p(MapColor.QUARTZ, 2.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block PALE_OAK_LEAVES = register("pale_oak_leaves", new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p(MapColor.PLANT, 0.2F, SoundType.GRASS).randomTicks().noOcclusion()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(p(MapColor.WOOD, 2.0F, 3.0F, SoundType.WOOD).ignitedByLava()));
    public static final Block LEVER = register("lever", new LeverBlock(p(MapColor.NONE, 0.5F, SoundType.STONE).noCollision()));

    private Blocks() {
    }

    private static Properties p(MapColor color, float destroyTime, float resistance, SoundType sound) {
        return Properties.of().mapColor(color).strength(destroyTime, resistance).sound(sound);
    }

    private static Properties p(MapColor color, float strength, SoundType sound) {
        return Properties.of().mapColor(color).strength(strength).sound(sound);
    }

    private static <B extends Block> B register(String id, B block) {
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(id), block);
        return block;
    }

    // Spawn rule for leaves: only ocelots and parrots may spawn on them.
    public static Boolean ocelotOrParrot(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id != null && id.getNamespace().equals("minecraft") && (id.getPath().equals("ocelot") || id.getPath().equals("parrot"));
    }

    // A plain block with the given state properties; booleans start false, a bed starts as its foot.
    private static final class Stated extends Block {
        private static final ThreadLocal<Property<?>[]> NEXT = new ThreadLocal<>();

        private Stated(Properties properties) {
            super(properties);
            BlockState start = defaultBlockState();
            for (Property<?> property : start.getProperties()) {
                if (property == BlockStateProperties.BED_PART) start = start.setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
                if (property == BlockStateProperties.HORIZONTAL_FACING) start = start.setValue(BlockStateProperties.HORIZONTAL_FACING, net.minecraft.core.Direction.NORTH);
                if (property == BlockStateProperties.FACING) start = start.setValue(BlockStateProperties.FACING, net.minecraft.core.Direction.UP);
            }
            registerDefaultState(start);
        }

        static Block of(Properties properties, Property<?>... stateProperties) {
            NEXT.set(stateProperties);
            try {
                return new Stated(properties);
            } finally {
                NEXT.remove();
            }
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(NEXT.get());
        }
    }

    // One block per dye colour, registered as minecraft:<colour>_<name>.
    public static final class Dyed {
        private final Map<DyeColor, Block> byColor = new EnumMap<>(DyeColor.class);

        private Dyed(String name, java.util.function.Function<DyeColor, Block> factory) {
            for (DyeColor color : DyeColor.values()) byColor.put(color, register(color.getName() + "_" + name, factory.apply(color)));
        }

        public Block pick(DyeColor color) {
            return byColor.get(color);
        }
    }

    // A copper block in its four weathering stages, plain and waxed, registered as the game names them.
    public static final class Copper {
        private final Block[] stages = new Block[4];
        private final Copper waxed;

        private Copper(String name, java.util.function.Supplier<Block> factory) {
            this(name, factory, false);
        }

        private Copper(String name, java.util.function.Supplier<Block> factory, boolean isWaxed) {
            String[] prefix = {"", "exposed_", "weathered_", "oxidized_"};
            for (int i = 0; i < 4; i++) stages[i] = register((isWaxed ? "waxed_" : "") + prefix[i] + name, factory.get());
            this.waxed = isWaxed ? this : new Copper(name, factory, true);
        }

        public Copper waxed() {
            return waxed;
        }

        public Block weathered() {
            return stages[2];
        }

        public Block oxidized() {
            return stages[3];
        }
    }
}
