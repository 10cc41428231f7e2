/*
 * Registers the client-only pieces: an item model property, the model wrappers that bake cable and
 * pipe contents into block meshes, screens, block entity renderers and block tints. onClientSetup
 * also fills static hooks on common classes, so common code can reach client behaviour without
 * naming client classes. Each method is a separate event handler, and they share no state.
 */
package com.belvatix.client;

import com.belvatix.LowDetail;
import com.belvatix.automation.AutoCraftingMenu;
import com.belvatix.automation.ProgrammableRedstoneMenu;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.item.ScanReadoutPayload;
import com.belvatix.lens.LensSettings;
import com.belvatix.logistics.LogisticsMenu;
import com.belvatix.menu.BatteryBufferMenu;
import com.belvatix.menu.FluidGeneratorMenu;
import com.belvatix.menu.IsotopeGeneratorMenu;
import com.belvatix.menu.ItemBufferMenu;
import com.belvatix.menu.ItemBusMenu;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterConditionalItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Handlers are subscribed only on the client side, so the client classes referenced here are never
 * loaded on a dedicated server.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class PowerClient {
    @SubscribeEvent
    static void onRegisterConditionalProperties(RegisterConditionalItemModelPropertyEvent event) {
        // Item model definitions can use this codec as a conditional property under the id
        // belvatix:fluid_is_gas.
        event.register(
            Identifier.fromNamespaceAndPath("belvatix", "fluid_is_gas"), FluidIsGas.MAP_CODEC);
    }

    /**
     * Wrap the cable bundle and fluid pipe models so their contents are baked into the block
     * mesh (see {@link BundleMesh} and {@link PipeFluidMesh}).
     */
    @SubscribeEvent
    static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Each call wraps its own blocks' models in the same baking result.
        BundleMesh.wrap(event);
        PipeFluidMesh.wrap(event);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Common code can't reference client classes: register the hooks that supply the model data.
        ConduitBundleBlockEntity.modelData = BundleMesh::data;
        // Rebuild meshes when a baking setting changes.
        LensSettings.BAKED_BUNDLES.onChange((was, now) -> BundleMesh.settingChanged());
        // When PipeFluidMesh is not possible, or the pipe holds no fluid, this hook returns
        // ModelData.EMPTY, and the wrapped model then adds no fluid quads.
        FluidPipeBlockEntity.modelData = PipeFluidMesh::data;
        LensSettings.BAKED_FLUIDS.onChange((was, now) -> BundleMesh.settingChanged());
        // Whether low detail is active ({@link LowDetail}); on AUTO it follows the fast graphics
        // preset or minimal particles.
        LowDetail.active = () -> switch (LensSettings.DETAIL.get()) {
            case LOW -> true;
            case FULL -> false;
            case AUTO -> {
                Options options = Minecraft.getInstance().options;
                // AUTO turns low detail on if either condition holds, so fancy graphics with
                // minimal particles still counts as low detail.
                yield options.graphicsPreset().get() == GraphicsPreset.FAST
                    || options.particles().get() == ParticleStatus.MINIMAL;
            }
        };
    }

    @SubscribeEvent
    static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The conduit lens's removal menu (see ConduitInteractions).
        ConduitInteractions.openRemovalMenu = ConduitRemovalScreen::open;
        // The scan lens's readout (see ScanReadoutPayload).
        ScanReadoutPayload.openScreen = ScanReadoutScreen::open;
        // The explicit type arguments tie each screen constructor to its menu type.
        event.<FluidGeneratorMenu, FluidGeneratorScreen>register(
            PowerRegistry.FLUID_GENERATOR_MENU.get(), FluidGeneratorScreen::new);
        event.<ItemBufferMenu, ItemBufferScreen>register(
            PowerRegistry.ITEM_BUFFER_MENU.get(), ItemBufferScreen::new);
        event.<LogisticsMenu, LogisticsScreen>register(
            PowerRegistry.LOGISTICS_MENU.get(), LogisticsScreen::new);
        event.<AutoCraftingMenu, AutoCraftingScreen>register(
            PowerRegistry.AUTO_CRAFTING_MENU.get(), AutoCraftingScreen::new);
        event.<IsotopeGeneratorMenu, IsotopeGeneratorScreen>register(
            PowerRegistry.ISOTOPE_GENERATOR_MENU.get(), IsotopeGeneratorScreen::new);
        event.<ProgrammableRedstoneMenu, ProgrammableRedstoneScreen>register(
            PowerRegistry.PROGRAMMABLE_REDSTONE_MENU.get(), ProgrammableRedstoneScreen::new);
        // One screen class serves both the 9- and 16-slot bus menus, and the same is done for the
        // battery buffers below.
        event.<ItemBusMenu, ItemBusScreen>register(
            PowerRegistry.BUS_9_MENU.get(), ItemBusScreen::new);
        event.<ItemBusMenu, ItemBusScreen>register(
            PowerRegistry.BUS_16_MENU.get(), ItemBusScreen::new);
        event.<BatteryBufferMenu, BatteryBufferScreen>register(
            PowerRegistry.BUFFER_9_MENU.get(), BatteryBufferScreen::new);
        event.<BatteryBufferMenu, BatteryBufferScreen>register(
            PowerRegistry.BUFFER_16_MENU.get(), BatteryBufferScreen::new);
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Most of these block entities share CoverRenderer; only the conduit bundle gets its own
        // renderer.
        event.registerBlockEntityRenderer(
            PowerRegistry.FLUID_GENERATOR.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.ITEM_BUFFER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.HEAT_EXCHANGER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.TIERED_PUMP.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.MINER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.INLINE_ENERGY.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.ACTIVE_TRANSFORMER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.CONDUIT_BUNDLE_ENTITY.get(), ConduitBundleRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.LARGE_NAQUADAH_REACTOR.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.LARGE_FUEL_CELL.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.ENERGY_INFUSER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.TESLA_TOWER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.SOLAR_TOWER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.FISHING_POND.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.THERMAL_BOILER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.LARGE_SEMI_FLUID_BURNER.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.LARGE_ROCKET_ENGINE.get(), CoverRenderer::new);
        event.registerBlockEntityRenderer(
            PowerRegistry.ORE_DRILLING_PLANT.get(), CoverRenderer::new);
    }

    @SubscribeEvent
    static void onBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // OR-ing 0xff000000 sets the alpha byte of the RGB colour to full, so 0x3A7FBF becomes
        // 0xFF3A7FBF.
        PowerRegistry.GAUGED_CABLES.values().forEach(block -> event.register(
            List.of(BlockTintSources.constant(0xff000000 | block.get().type.color)),
            block.get()));
        // Sized pipes are tinted like the cables, by their type's colour with the alpha byte
        // forced to full.
        PowerRegistry.SIZED_PIPES.values().forEach(block -> event.register(
            List.of(BlockTintSources.constant(0xff000000 | block.get().type.color)),
            block.get()));
        // The pipe material's colour.
        PowerRegistry.ITEM_PIPES.values().forEach(block -> event.register(
            List.of(BlockTintSources.constant(0xff000000 | block.get().material.color)),
            block.get()));
        // The multi-fluid pipe type's colour.
        PowerRegistry.MULTI_PIPES.values().forEach(block -> event.register(
            List.of(BlockTintSources.constant(0xff000000 | block.get().type.color)),
            block.get()));
    }

    /**
     * Only the static event handlers are used, so the class is never instantiated.
     */
    private PowerClient() {}
}
