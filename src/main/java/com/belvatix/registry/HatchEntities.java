/*
 * Creates block entity types that bind the multi-input, multi-output, parallel control and data
 * access hatch blocks to their entity classes. Mod bus listeners later attach the Steam Age buses,
 * the steam and reservoir hatches and the brick kiln to existing entity types, and expose item and
 * fluid capabilities. register must run while the mod is constructed, because it hands the
 * deferred register to the bus and adds both listeners. Each type supplier looks up its hatch
 * blocks in ModBlocks.HATCHES by HatchKind.blockId(""), so those blocks must already be registered
 * when the suppliers run.
 */
package com.belvatix.registry;

import com.belvatix.blockentity.hatch.DataAccessHatchBlockEntity;
import com.belvatix.blockentity.hatch.MultiInputHatchBlockEntity;
import com.belvatix.blockentity.hatch.MultiOutputHatchBlockEntity;
import com.belvatix.blockentity.hatch.ParallelHatchBlockEntity;
import com.belvatix.cover.CoveredFluidHandler;
import com.belvatix.multiblock.HatchKind;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/** Block entity and capability wiring for the four hatch types. */
public final class HatchEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * A single entity type serves the combined, four-tank and nine-tank input hatch blocks. The
     * supplier runs only when block entity types register, and that happens after blocks exist, so
     * the block holder get() calls can resolve.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiInputHatchBlockEntity>> MULTI_INPUT_HATCH =
            BLOCK_ENTITIES.register("multi_input_hatch", () -> new BlockEntityType<>(
                    MultiInputHatchBlockEntity::new,
                    ModBlocks.HATCHES.get(HatchKind.COMBINED_INPUT_HATCH.blockId("")).get(),
                    ModBlocks.HATCHES.get(HatchKind.FOUR_TANK_INPUT_HATCH.blockId("")).get(),
                    ModBlocks.HATCHES.get(HatchKind.NINE_TANK_INPUT_HATCH.blockId("")).get()));

    /**
     * The four-tank and nine-tank output hatch blocks share one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiOutputHatchBlockEntity>> MULTI_OUTPUT_HATCH =
            BLOCK_ENTITIES.register("multi_output_hatch", () -> new BlockEntityType<>(
                    MultiOutputHatchBlockEntity::new,
                    ModBlocks.HATCHES.get(HatchKind.FOUR_TANK_OUTPUT_HATCH.blockId("")).get(),
                    ModBlocks.HATCHES.get(HatchKind.NINE_TANK_OUTPUT_HATCH.blockId("")).get()));

    /**
     * The registered id "parallel_control_hatch" names this type in saved data, not the field
     * name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ParallelHatchBlockEntity>> PARALLEL_HATCH =
            BLOCK_ENTITIES.register("parallel_control_hatch", () -> new BlockEntityType<>(
                    ParallelHatchBlockEntity::new,
                    ModBlocks.HATCHES.get(HatchKind.PARALLEL_CONTROL_HATCH.blockId("")).get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataAccessHatchBlockEntity>> DATA_ACCESS_HATCH =
            BLOCK_ENTITIES.register("data_access_hatch", () -> new BlockEntityType<>(
                    DataAccessHatchBlockEntity::new,
                    ModBlocks.HATCHES.get(HatchKind.DATA_ACCESS_HATCH.blockId("")).get()));

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(HatchEntities::registerCapabilities);
        // The Steam Age hatches ride on the existing bus and fluid-handler entities.
        modEventBus.addListener(HatchEntities::addSteamHatches);
    }

    /**
     * Adds blocks to entity types registered elsewhere, so these blocks get existing entity types
     * instead of new ones.
     */
    private static void addSteamHatches(BlockEntityTypeAddBlocksEvent event) {
        event.modify(ModBlockEntities.ITEM_BUS.get(),
                ModBlocks.HATCHES.get(HatchKind.STEAM_INPUT_BUS.blockId("")).get(),
                ModBlocks.HATCHES.get(HatchKind.STEAM_OUTPUT_BUS.blockId("")).get());
        // The brick kiln reuses the primitive furnace's entity type.
        event.modify(ModBlockEntities.PRIMITIVE_FURNACE.get(), MachineMultiblocks.BRICK_KILN.get());
        // Steam and reservoir hatches share the fluid hatch entity.
        event.modify(ModBlockEntities.FLUID_HATCH.get(),
                ModBlocks.HATCHES.get(HatchKind.STEAM_HATCH.blockId("")).get(),
                ModBlocks.HATCHES.get(HatchKind.RESERVOIR_HATCH.blockId("")).get());
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Multi input hatches expose items only while they hold items.
        event.registerBlockEntity(Capabilities.Item.BLOCK, MULTI_INPUT_HATCH.get(),
                (hatch, side) -> hatch.hasItems() ? new WorldlyContainerWrapper(hatch, side) : null);
        // The data access hatch always exposes items. The side is passed on so the
        // WorldlyContainer's per-face slot rules apply.
        event.registerBlockEntity(Capabilities.Item.BLOCK, DATA_ACCESS_HATCH.get(),
                (hatch, side) -> new WorldlyContainerWrapper(hatch, side));
        // Fluid access goes through any cover on the requested side before reaching the tanks.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, MULTI_INPUT_HATCH.get(),
                (hatch, side) -> CoveredFluidHandler.of(hatch, side, hatch.fluidHandler()));
        // Output hatches use the same cover-aware fluid path. No capability is registered here for
        // the parallel control hatch.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, MULTI_OUTPUT_HATCH.get(),
                (hatch, side) -> CoveredFluidHandler.of(hatch, side, hatch.fluidHandler()));
    }

    private HatchEntities() {
    }
}
