// Stand-in for the host: a one-slot fluid handler over an item whose fluid sits in a data component.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessFluidHandler implements ResourceHandler<FluidResource> {
    protected final ItemAccess itemAccess;
    protected final DataComponentType<SimpleFluidContent> component;
    protected final int capacity;

    public ItemAccessFluidHandler(ItemAccess itemAccess, DataComponentType<SimpleFluidContent> component, int capacity) {
        this.itemAccess = itemAccess;
        this.component = component;
        this.capacity = capacity;
    }

    protected SimpleFluidContent getContents() {
        return itemAccess.getResource().getOrDefault(component, SimpleFluidContent.EMPTY);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.of(getContents().getFluid());
    }

    @Override
    public long getAmountAsLong(int index) {
        return getContents().getAmount();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return capacity;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        SimpleFluidContent contents = getContents();
        if (!contents.isEmpty() && !contents.is(resource.getFluid())) return 0;
        if (!isValid(index, resource) || itemAccess.getAmount() <= 0) return 0;
        int inserted = Math.min(amount, capacity - contents.getAmount());
        if (inserted <= 0) return 0;
        ItemResource filled = itemAccess.getResource().with(component,
                SimpleFluidContent.copyOf(new FluidStack(resource.getFluid(), contents.getAmount() + inserted)));
        return itemAccess.exchange(filled, 1, transaction) == 1 ? inserted : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        SimpleFluidContent contents = getContents();
        if (contents.isEmpty() || !contents.is(resource.getFluid()) || itemAccess.getAmount() <= 0) return 0;
        int extracted = Math.min(amount, contents.getAmount());
        if (extracted <= 0) return 0;
        int left = contents.getAmount() - extracted;
        ItemResource drained = itemAccess.getResource().with(component,
                left > 0 ? SimpleFluidContent.copyOf(new FluidStack(resource.getFluid(), left)) : SimpleFluidContent.EMPTY);
        return itemAccess.exchange(drained, 1, transaction) == 1 ? extracted : 0;
    }
}
