// Stand-in for the host: a fluid with an amount in mB.
package net.neoforged.neoforge.fluids;

import java.util.Objects;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /**
     * Holds no data components, unlike NeoForge's FluidStack, so copies and comparisons here see
     * only fluid and amount.
     */
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid == null ? Fluids.EMPTY : fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Cannot change the empty stack");
        this.amount = amount;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidStack other && other.getFluid() == getFluid() && other.getAmount() == getAmount();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFluid(), getAmount());
    }

    @Override
    public String toString() {
        return getAmount() + " " + getFluid();
    }
}
