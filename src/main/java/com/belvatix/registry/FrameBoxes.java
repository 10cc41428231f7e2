/*
 * Registers a frame box block and its block item for each material in Materials.ALL that passes
 * hasFrame, and lists the items in the main creative tab. The static initialiser only queues
 * entries and fills the two lookup maps. register must then hand both deferred registers to the
 * mod event bus, and block() can resolve a holder only after registration has run.
 */
package com.belvatix.registry;

import com.belvatix.block.FrameBoxBlock;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Frame Boxes for multiblock construction: one per metal material, except steel and the
 * polymers, tinted with the material's colour.
 */
public final class FrameBoxes {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    /**
     * LinkedHashMap keeps the Materials.ALL order, and the creative tab lists items in that order.
     */
    public static final Map<TechMaterial, DeferredBlock<FrameBoxBlock>> BLOCKS_BY_MATERIAL = new LinkedHashMap<>();
    public static final Map<TechMaterial, DeferredItem<BlockItem>> ITEMS_BY_MATERIAL = new LinkedHashMap<>();

    static {
        for (TechMaterial material : Materials.ALL) {
            if (!hasFrame(material)) {
                continue;
            }
            // The id is the material id plus "_frame", so a material with id "tin" gives
            // "tin_frame". Each block also receives the material's colour for its tint.
            DeferredBlock<FrameBoxBlock> block = BLOCKS.registerBlock(
                    material.id() + "_frame",
                    properties -> new FrameBoxBlock(properties, material.color()),
                    properties -> properties.mapColor(MapColor.METAL)
                            .strength(3.0f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
                            .noOcclusion()
            );
            BLOCKS_BY_MATERIAL.put(material, block);
            ITEMS_BY_MATERIAL.put(material, ITEMS.registerSimpleBlockItem(block));
        }
    }

    /**
     * A material must have type METAL, must not have the id "steel" and must not be a polymer, so
     * a METAL-typed polymer gets no frame.
     */
    public static boolean hasFrame(TechMaterial material) {
        return material.type() == TechMaterial.Type.METAL
                && !material.id().equals("steel")
                && !material.polymer();
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(FrameBoxes::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Returns early for every other tab, so frame boxes appear only in the main one.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        ITEMS_BY_MATERIAL.values().forEach(item -> event.accept(item.get()));
    }

    public static Block block(TechMaterial material) {
        // A material that fails hasFrame has no map entry, so this call throws
        // NullPointerException for it.
        return BLOCKS_BY_MATERIAL.get(material).get();
    }

    private FrameBoxes() {
    }
}
