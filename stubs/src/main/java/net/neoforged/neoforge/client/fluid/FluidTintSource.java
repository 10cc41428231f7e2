// Stand-in for the host: the tint of a fluid.
package net.neoforged.neoforge.client.fluid;

import net.minecraft.world.level.material.FluidState;

@FunctionalInterface
public interface FluidTintSource {
    int color(FluidState state);
}
