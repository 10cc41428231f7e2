// Stand-in for the host: a fluid handler over a list of fluid stacks, each slot with the same capacity.
package net.neoforged.neoforge.transfer.fluid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.StacksResourceHandler;

public class FluidStacksResourceHandler extends StacksResourceHandler<FluidStack, FluidResource> {
    /**
     * Unlike NeoForge's handler, which saves whole fluid stacks, this codec keeps only the fluid
     * id and the amount, so data components on a stack are lost.
     */
    private static final Codec<FluidStack> STACK_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount))
            .apply(i, FluidStack::new));

    protected int capacity;

    public FluidStacksResourceHandler(int size, int capacity) {
        super(NonNullList.withSize(size, FluidStack.EMPTY), FluidStack.EMPTY, STACK_CODEC);
        this.capacity = capacity;
    }

    @Override
    protected FluidResource getResourceFrom(FluidStack stack) {
        return FluidResource.of(stack.getFluid());
    }

    @Override
    protected int getAmountFrom(FluidStack stack) {
        return stack.getAmount();
    }

    @Override
    protected FluidStack getStackFrom(FluidResource resource, int amount) {
        return amount <= 0 || resource.isEmpty() ? FluidStack.EMPTY : resource.toStack(amount);
    }

    @Override
    protected FluidStack copyOf(FluidStack stack) {
        return stack.copy();
    }

    @Override
    protected int getCapacity(int index, FluidResource resource) {
        return capacity;
    }
}
