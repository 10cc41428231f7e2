/*
 * Registers a block and block item for each coil tier whose added() is true and for every glass
 * tier, keeps the holders in EnumMaps keyed by tier, and lists them in the main creative tab. The
 * static initialiser only queues entries, and register must pass both deferred registers to the
 * mod event bus for them to be created. Coils are plain metal blocks. Glass is a transparent block
 * that does not occlude and stops mob spawning, redstone conduction and suffocation.
 */
package com.belvatix.registry;

import com.belvatix.machine.CoilTier;
import com.belvatix.machine.GlassTier;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Heating-coil and tiered glass blocks. Coils are plain metal blocks; glass gets more blast
 * resistance with each tier.
 */
public final class HeatBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    /**
     * EnumMap iterates in enum declaration order, so the creative tab lists tiers in that order.
     */
    public static final Map<CoilTier, DeferredBlock<Block>> COILS =
            new EnumMap<>(CoilTier.class);
    public static final Map<CoilTier, DeferredItem<BlockItem>> COIL_ITEMS =
            new EnumMap<>(CoilTier.class);

    public static final Map<GlassTier, DeferredBlock<TransparentBlock>> GLASSES =
            new EnumMap<>(GlassTier.class);
    public static final Map<GlassTier, DeferredItem<BlockItem>> GLASS_ITEMS =
            new EnumMap<>(GlassTier.class);

    static {
        for (CoilTier tier : CoilTier.values()) {
            // Tiers whose added() is false are skipped, so COILS.get returns null for them.
            if (!tier.added()) {
                continue;
            }
            DeferredBlock<Block> block = BLOCKS.registerSimpleBlock(
                    tier.id,
                    properties -> properties.mapColor(MapColor.METAL)
                            .strength(4.0f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
            );
            COILS.put(tier, block);
            COIL_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }

        // Blast resistance starts at 12 and rises by 6 per ordinal: ordinal 0 gives 12, ordinal 1
        // gives 18 and ordinal 3 gives 30, while hardness stays 3. Reordering GlassTier therefore
        // changes these values.
        for (GlassTier tier : GlassTier.values()) {
            // Each glass block is built with TransparentBlock::new. The three false predicates
            // mean no mob spawns on it, it does not conduct redstone and entities inside it are
            // not suffocated.
            DeferredBlock<TransparentBlock> block = BLOCKS.registerBlock(
                    tier.id,
                    TransparentBlock::new,
                    properties -> properties.mapColor(MapColor.NONE)
                            .strength(3.0f, 12.0f + 6.0f * tier.ordinal())
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .isValidSpawn((state, level, pos, entity) -> false)
                            .isRedstoneConductor((state, level, pos) -> false)
                            .isSuffocating((state, level, pos) -> false)
            );
            GLASSES.put(tier, block);
            GLASS_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(HeatBlocks::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Coils are added before glass, so they come first in the tab.
        COIL_ITEMS.values().forEach(item -> event.accept(item.get()));
        GLASS_ITEMS.values().forEach(item -> event.accept(item.get()));
    }

    private HeatBlocks() {
    }
}
