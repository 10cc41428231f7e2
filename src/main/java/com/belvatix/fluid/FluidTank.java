/*
 * A one-slot fluid store that its owning machine changes directly through fill, drain and
 * setContents, while outside handlers go through insert and extract. The accepts filter governs
 * both paths, but only the outside path is gated by canFill and canDrain. Fill-only tanks convert
 * incoming fluid to its FluidUnifier canonical form before storing it. Content changes reported by
 * the base handler run the onChange callback.
 */
package com.belvatix.fluid;

import com.belvatix.compat.FluidUnifier;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A single-slot fluid tank backed by a {@link FluidStacksResourceHandler}, with a fluid filter and
 * switches for whether outside handlers may fill or drain it.
 */
public class FluidTank extends FluidStacksResourceHandler {
  private final Predicate<Fluid> accepts;
  private final boolean canFill;
  private final boolean canDrain;
  private final Runnable onChange;

  public FluidTank(int capacity, Predicate<Fluid> accepts, boolean canFill, boolean canDrain,
      Runnable onChange) {
    super(1, capacity);
    this.accepts = accepts;
    this.canFill = canFill;
    this.canDrain = canDrain;
    this.onChange = onChange;
  }

  public int amount() {
    return getAmountAsInt(0);
  }

  public int capacity() {
    return capacity;
  }

  public Fluid fluid() {
    return getResource(0).getFluid();
  }

  /** Total room for {@code fluid} across a set of machine-owned tanks. */
  public static int room(List<FluidTank> tanks, Fluid fluid) {
    int room = 0;
    for (FluidTank tank : tanks) {
      // A tank counts only if its filter accepts the fluid and it is empty or already holds it;
      // e.g. two 1000 mB tanks, one with 300 mB of this fluid and one holding another, give 700.
      if (tank.accepts.test(fluid) && (tank.amount() == 0 || tank.fluid().isSame(fluid))) {
        room += tank.capacity() - tank.amount();
      }
    }
    return room;
  }

  public int fill(Fluid fluid, int amount) {
    if (fluid == Fluids.EMPTY) return 0;
    // A tank with any content refuses a different fluid, and this direct path ignores canFill.
    if (!accepts.test(fluid) || (amount() > 0 && !fluid().isSame(fluid))) return 0;
    // Clamped to free space: capacity 1000, amount 800 and a request of 500 add 200.
    int added = Math.min(amount, capacity - amount());
    if (added > 0) set(0, FluidResource.of(fluid), amount() + added);
    return added;
  }

  /** Sets the tank contents directly. */
  public void setContents(Fluid fluid, int amount) {
    // A non-positive amount or the empty fluid clears the slot, so a fluid is never kept with a
    // zero amount.
    boolean some = amount > 0 && fluid != Fluids.EMPTY;
    set(0, some ? FluidResource.of(fluid) : FluidResource.EMPTY, some ? amount : 0);
  }

  public int drain(int amount) {
    // E.g. 300 stored and a request of 500 remove 300, leaving 0, so the slot resets to empty and
    // its fluid identity clears.
    int removed = Math.min(amount, amount());
    if (removed > 0) {
      int left = amount() - removed;
      set(0, left > 0 ? getResource(0) : FluidResource.EMPTY, left);
    }
    return removed;
  }

  @Override
  public boolean isValid(int index, FluidResource resource) {
    // Tests the unified form, so a fill-only tank accepts a variant whose canonical fluid passes
    // the filter.
    return accepts.test(unified(resource).getFluid());
  }

  @Override
  public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
    return canFill ? super.insert(index, unified(resource), amount, transaction) : 0;
  }

  /** Fill-only tanks store the canonical form of an incoming fluid. */
  private FluidResource unified(FluidResource resource) {
    // Only fill-only tanks (canFill true, canDrain false) rewrite the fluid.
    if (!canFill || canDrain || resource.isEmpty()) return resource;
    Fluid ours = FluidUnifier.canonical(resource.getFluid());
    return ours == resource.getFluid() ? resource : FluidResource.of(ours);
  }

  @Override
  public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
    // canDrain gates outside extraction only; drain() ignores it.
    return canDrain ? super.extract(index, resource, amount, transaction) : 0;
  }

  @Override
  protected void onContentsChanged(int index, FluidStack previousContents) {
    onChange.run();
  }
}
