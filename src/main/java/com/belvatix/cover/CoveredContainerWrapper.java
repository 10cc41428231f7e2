package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.SidedContainer;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * The item handler of a machine through one face: the side mode picks the slots (see
 * {@link SidedContainer}), and the face's cover decides what passes, as {@link CoveredFluidHandler}
 * does for fluids.
 */
public class CoveredContainerWrapper extends WorldlyContainerWrapper {
    private final MachineBlockEntity machine;
    private final @Nullable Direction side;

    public CoveredContainerWrapper(MachineBlockEntity machine, @Nullable Direction side) {
        super(SidedContainer.of(machine, side), side);
        this.machine = machine;
        this.side = side;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (!machine.coverAllows(side, resource) || machine.brimRefusesItems(side)) return 0;
        // A smart filter hands on whole batches only: with a batch of 4, 10 offered lets 8 in.
        int batch = machine.coverBatch(side, resource);
        return super.insert(index, resource, amount / batch * batch, transaction);
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        return machine.coverAllows(side, resource) ? super.extract(index, resource, amount, transaction) : 0;
    }
}
