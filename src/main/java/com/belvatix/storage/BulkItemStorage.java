package com.belvatix.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.neoforged.neoforge.transfer.StacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** The crate's contents -- one huge item slot. */
public class BulkItemStorage extends StacksResourceHandler<BulkItemStorage.Contents, ItemResource> {
    /** What one crate holds: which kind, and how much. */
    public record Contents(ItemResource resource, int amount) {
        public static final Contents EMPTY = new Contents(ItemResource.EMPTY, 0);
        public static final Codec<Contents> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemResource.OPTIONAL_CODEC.fieldOf("item").forGetter(Contents::resource),
                Codec.INT.fieldOf("amount").forGetter(Contents::amount))
                .apply(i, Contents::new));

        public boolean isEmpty() {
            // A non-positive amount counts as empty even when a resource is set, and so does an
            // empty resource with any amount.
            return amount <= 0 || resource.isEmpty();
        }
    }

    private final int capacity;
    private final Runnable onChange;

    public BulkItemStorage(int capacity, Runnable onChange) {
        // Exactly one slot, which starts as EMPTY; the codec saves and loads it.
        super(NonNullList.withSize(1, Contents.EMPTY), Contents.EMPTY, Contents.CODEC);
        this.capacity = capacity;
        this.onChange = onChange;
    }

    /** The one slot's contents. */
    public Contents contents() {
        return stacks.getFirst();
    }

    /** Direct write of the one slot. */
    public void setContents(Contents contents) {
        set(0, contents.resource(), contents.amount());
    }

    public int capacity() {
        return capacity;
    }

    @Override
    protected ItemResource getResourceFrom(Contents stack) {
        // A slot with zero or negative amount reports no resource, so a leftover kind never shows
        // through.
        return stack.amount() <= 0 ? ItemResource.EMPTY : stack.resource();
    }

    @Override
    protected int getAmountFrom(Contents stack) {
        return stack.amount();
    }

    @Override
    protected Contents getStackFrom(ItemResource resource, int amount) {
        // Any zero amount or empty kind becomes the shared EMPTY value, so the slot has only one
        // empty form.
        return amount > 0 && !resource.isEmpty() ? new Contents(resource, amount) : Contents.EMPTY;
    }

    @Override
    protected Contents copyOf(Contents stack) {
        // Contents is a record with final fields, so handing back the same instance serves as the
        // copy.
        return stack;
    }

    @Override
    protected int getCapacity(int index, ItemResource resource) {
        // The same limit holds for every index and every kind.
        return capacity;
    }

    /** Which kinds this crate takes in; by default, any. */
    public Predicate<ItemResource> accepts = resource -> true;

    /** When on, items past what it can hold are consumed rather than refused. */
    public BooleanSupplier voids = () -> false;

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // The empty resource always passes the fit test; any other kind must also be allowed into
        // containers.
        return accepts.test(resource)
                && (resource.isEmpty() || resource.toStack(1).canFitInsideContainerItems());
    }

    /**
     * Takes what fits; when voiding and the slot already holds this kind, reports
     * the whole offer as taken.
     */
    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        int inserted = super.insert(index, resource, amount, transaction);
        // The slot is read after the insert, so a slot that was empty and just filled with this
        // kind also voids the rest. Capacity 100 holding 90 and offered 30 takes 10 and reports
        // 30.
        if (inserted < amount && voids.getAsBoolean() && isValid(index, resource)
                && getResource(index).equals(resource))
            return amount;
        return inserted;
    }

    @Override
    protected void onContentsChanged(int index, Contents previousContents) {
        // Runs on every content change, including direct writes through setContents.
        onChange.run();
    }
}
