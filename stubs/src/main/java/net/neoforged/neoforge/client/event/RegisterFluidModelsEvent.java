// Stand-in for the host: registration of fluid models.
package net.neoforged.neoforge.client.event;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;

/**
 * Puts each fluid's model straight into the client's unbaked map.
 */
public class RegisterFluidModelsEvent extends Event {
    @SafeVarargs
    public final void register(FluidModel.Unbaked model, Supplier<? extends Fluid>... fluids) {
        for (Supplier<? extends Fluid> fluid : fluids) {
            Minecraft.getInstance().getModelManager().getFluidStateModelSet().unbaked.put(fluid.get(), model);
        }
    }
}
