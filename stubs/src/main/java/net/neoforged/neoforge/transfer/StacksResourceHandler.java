// Stand-in for the host: a handler over a list of stacks (one per slot); changes are journaled so transactions can roll them back.
package net.neoforged.neoforge.transfer;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public abstract class StacksResourceHandler<S, T extends Resource> extends SnapshotJournal<List<S>> implements ResourceHandler<T> {
    protected final NonNullList<S> stacks;
    protected final S emptyStack;
    protected final Codec<S> codec;

    protected StacksResourceHandler(NonNullList<S> stacks, S emptyStack, Codec<S> codec) {
        this.stacks = stacks;
        this.emptyStack = emptyStack;
        this.codec = codec;
    }

    protected abstract T getResourceFrom(S stack);

    protected abstract int getAmountFrom(S stack);

    protected abstract S getStackFrom(T resource, int amount);

    protected abstract S copyOf(S stack);

    protected abstract int getCapacity(int index, T resource);

    protected void onContentsChanged(int index, S previousContents) {
    }

    public void set(int index, T resource, int amount) {
        S previous = stacks.get(index);
        stacks.set(index, getStackFrom(resource, amount));
        onContentsChanged(index, previous);
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public T getResource(int index) {
        return getResourceFrom(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return getAmountFrom(stacks.get(index));
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        return getCapacity(index, resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        return true;
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        S current = stacks.get(index);
        T held = getResourceFrom(current);
        int amountHeld = getAmountFrom(current);
        if (amountHeld > 0 && !held.isEmpty() && !held.equals(resource)) return 0;
        if (!isValid(index, resource)) return 0;
        int inserted = Math.min(amount, getCapacity(index, resource) - amountHeld);
        if (inserted <= 0) return 0;
        updateSnapshots(transaction);
        stacks.set(index, getStackFrom(resource, amountHeld + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        S current = stacks.get(index);
        T held = getResourceFrom(current);
        int amountHeld = getAmountFrom(current);
        if (held.isEmpty() || !held.equals(resource)) return 0;
        int extracted = Math.min(amount, amountHeld);
        if (extracted <= 0) return 0;
        updateSnapshots(transaction);
        stacks.set(index, getStackFrom(resource, amountHeld - extracted));
        return extracted;
    }

    @Override
    protected List<S> createSnapshot() {
        List<S> copy = new ArrayList<>(stacks.size());
        for (S stack : stacks) copy.add(copyOf(stack));
        return copy;
    }

    @Override
    protected void revertToSnapshot(List<S> snapshot) {
        for (int i = 0; i < snapshot.size(); i++) stacks.set(i, snapshot.get(i));
    }

    @Override
    protected void onRootCommit(List<S> originalState) {
        for (int i = 0; i < originalState.size(); i++)
            if (!originalState.get(i).equals(stacks.get(i))) onContentsChanged(i, originalState.get(i));
    }

    public void serialize(ValueOutput output) {
        output.store("stacks", codec.listOf(), new ArrayList<>(stacks));
    }

    public void deserialize(ValueInput input) {
        List<S> loaded = input.read("stacks", codec.listOf()).orElse(List.of());
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, i < loaded.size() ? loaded.get(i) : emptyStack);
    }
}
