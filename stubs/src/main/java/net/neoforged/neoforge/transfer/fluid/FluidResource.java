// Stand-in for the host: a fluid (no amount); equal when the fluid matches.
package net.neoforged.neoforge.transfer.fluid;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);
    public static final Codec<FluidResource> CODEC = BuiltInRegistries.FLUID.byNameCodec().xmap(FluidResource::of, FluidResource::getFluid);
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidResource> STREAM_CODEC =
            ByteBufCodecs.registry(Registries.FLUID).map(FluidResource::of, FluidResource::getFluid);

    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public FluidType getFluidType() {
        return fluid.getFluidType();
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    /**
     * Always true in this stub, which keeps no data components on a fluid; the host's
     * FluidResource carries a component patch, so there it is false for a fluid that has
     * components.
     */
    public boolean isComponentsPatchEmpty() {
        return true;
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return "FluidResource[" + fluid + "]";
    }
}
