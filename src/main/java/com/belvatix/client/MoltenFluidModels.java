/*
 * Registers a client fluid model for every molten fluid in MoltenFluids.ALL. All of them share one
 * base texture and differ only in a constant tint taken from their material's color.
 */
package com.belvatix.client;

import com.belvatix.fluid.MoltenFluids;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSources;

/** Registers a model for every molten fluid: the shared base texture, tinted with the
 *  material's color. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class MoltenFluidModels {
    @SubscribeEvent
    static void onFluidModels(RegisterFluidModelsEvent event) {
        Material base = new Material(Identifier.fromNamespaceAndPath("belvatix", "block/fluid_base"));
        // The base texture fills both sprite arguments. The OR forces the alpha byte to 0xFF, so a
        // color of 0x00C08040 becomes the opaque tint 0xFFC08040.
        MoltenFluids.ALL.forEach((material, fluid) ->
                event.register(new FluidModel.Unbaked(base, base, null,
                        FluidTintSources.constant((0xFF << 24) | material.color())),
                        fluid));
    }

    private MoltenFluidModels() {}
}
