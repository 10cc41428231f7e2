// Stand-in for the host: an immutable fluid and amount, stored as a data component on items.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(Fluids.EMPTY, 0);
    public static final Codec<SimpleFluidContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(SimpleFluidContent::getFluid),
            Codec.INT.fieldOf("amount").forGetter(SimpleFluidContent::getAmount))
            .apply(i, SimpleFluidContent::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SimpleFluidContent> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.registry(Registries.FLUID), SimpleFluidContent::getFluid,
            ByteBufCodecs.VAR_INT, SimpleFluidContent::getAmount,
            SimpleFluidContent::new);

    private final Fluid fluid;
    private final int amount;

    private SimpleFluidContent(Fluid fluid, int amount) {
        boolean empty = fluid == null || fluid == Fluids.EMPTY || amount <= 0;
        this.fluid = empty ? Fluids.EMPTY : fluid;
        this.amount = empty ? 0 : amount;
    }

    /**
     * Only the fluid and amount are copied, so any data components on the stack are lost, unlike
     * NeoForge, whose SimpleFluidContent keeps a copy of the whole stack with its components.
     */
    public static SimpleFluidContent copyOf(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new SimpleFluidContent(stack.getFluid(), stack.getAmount());
    }

    public FluidStack copy() {
        return isEmpty() ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public FluidType getFluidType() {
        return fluid.getFluidType();
    }

    public int getAmount() {
        return amount;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleFluidContent other && other.fluid == fluid && other.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, amount);
    }

    @Override
    public String toString() {
        return amount + " " + fluid;
    }
}
