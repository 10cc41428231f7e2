/*
 * Registers the planet surface blocks and their block items under the "belvatix" namespace through
 * two deferred registers. The Moon and Mars get hand-written regolith and rock entries, while the
 * static block loops over OUTER_WORLDS to queue "<world>_regolith" and "<world>_rock" plus an item
 * for each, and records the blocks in SURFACES and ROCKS by world name. None of it exists in the
 * game until register attaches both registers to the mod bus, after class loading has queued every
 * entry.
 */
package com.belvatix.space;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Each planet's surface blocks: a loose regolith and a harder rock.
 */
public final class SpaceBlocks {
    /**
     * Blocks and items live in separate registers, so register must attach both or the blocks
     * would have no items.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /**
     * Regolith has hardness 0.6 and no tool requirement, so it breaks quickly by hand; the rocks
     * below use hardness 1.5, blast resistance 6, and drop only with the correct tool.
     */
    public static final DeferredBlock<Block> MOON_REGOLITH = BLOCKS.registerSimpleBlock("moon_regolith",
            p -> p.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.6f).sound(SoundType.SAND));
    public static final DeferredBlock<Block> MOON_ROCK = BLOCKS.registerSimpleBlock("moon_rock",
            p -> p.mapColor(MapColor.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops().sound(SoundType.STONE));
    public static final DeferredBlock<Block> MARS_REGOLITH = BLOCKS.registerSimpleBlock("mars_regolith",
            p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.6f).sound(SoundType.SAND));
    public static final DeferredBlock<Block> MARS_ROCK = BLOCKS.registerSimpleBlock("mars_rock",
            p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(1.5f, 6f).requiresCorrectToolForDrops().sound(SoundType.STONE));

    public static final DeferredItem<BlockItem> MOON_REGOLITH_ITEM = ITEMS.registerSimpleBlockItem(MOON_REGOLITH);
    public static final DeferredItem<BlockItem> MOON_ROCK_ITEM = ITEMS.registerSimpleBlockItem(MOON_ROCK);
    public static final DeferredItem<BlockItem> MARS_REGOLITH_ITEM = ITEMS.registerSimpleBlockItem(MARS_REGOLITH);
    public static final DeferredItem<BlockItem> MARS_ROCK_ITEM = ITEMS.registerSimpleBlockItem(MARS_ROCK);

    /**
     * The worlds beyond the Moon and Mars that get their own regolith and rock blocks.
     */
    public static final List<String> OUTER_WORLDS = List.of("asteroid", "venus", "mercury", "io", "europa",
            "titan", "pluto", "ceres", "ganymede", "callisto", "enceladus", "triton", "eris");

    /**
     * Linked maps keep the OUTER_WORLDS order, so iterating SURFACES or ROCKS visits the worlds in
     * list order.
     */
    public static final Map<String, DeferredBlock<Block>> SURFACES = new LinkedHashMap<>();
    public static final Map<String, DeferredBlock<Block>> ROCKS = new LinkedHashMap<>();
    static {
        // Icy worlds get an ice-coloured surface that sounds like glass.
        Set<String> ICE = Set.of("europa", "pluto", "enceladus", "triton", "eris");
        for (String world : OUTER_WORLDS) {
            // A fresh local on each pass lets the properties lambda capture it; for example
            // "europa" gets the ice colour and glass sound, while "venus" gets sand for both.
            boolean ice = ICE.contains(world);
            DeferredBlock<Block> regolith = BLOCKS.registerSimpleBlock(world + "_regolith",
                    p -> p.mapColor(ice ? MapColor.ICE : MapColor.SAND).strength(0.6f)
                            .sound(ice ? SoundType.GLASS : SoundType.SAND));
            DeferredBlock<Block> rock = BLOCKS.registerSimpleBlock(world + "_rock",
                    p -> p.mapColor(MapColor.STONE).strength(1.5f, 6f).requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));
            SURFACES.put(world, regolith);
            ROCKS.put(world, rock);
            // Each outer-world block gets a block item with the same name, matching the Moon and
            // Mars items above.
            ITEMS.registerSimpleBlockItem(regolith);
            ITEMS.registerSimpleBlockItem(rock);
        }
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    private SpaceBlocks() {}
}
