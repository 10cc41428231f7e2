// Stand-in for the host: several handlers seen as one, their slots one after another.
package net.neoforged.neoforge.transfer;

import java.util.List;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class CombinedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final List<ResourceHandler<T>> handlers;

    @SafeVarargs
    public CombinedResourceHandler(ResourceHandler<T>... handlers) {
        this.handlers = List.of(handlers);
    }

    private int handlerIndex(int index) {
        if (index < 0) throw new IndexOutOfBoundsException(index);
        for (int h = 0; h < handlers.size(); h++) {
            int size = handlers.get(h).size();
            if (index < size) return h;
            index -= size;
        }
        throw new IndexOutOfBoundsException(index);
    }

    private int offset(int h) {
        int offset = 0;
        for (int i = 0; i < h; i++) offset += handlers.get(i).size();
        return offset;
    }

    @Override
    public int size() {
        int size = 0;
        for (ResourceHandler<T> handler : handlers) size += handler.size();
        return size;
    }

    @Override
    public T getResource(int index) {
        int h = handlerIndex(index);
        return handlers.get(h).getResource(index - offset(h));
    }

    @Override
    public long getAmountAsLong(int index) {
        int h = handlerIndex(index);
        return handlers.get(h).getAmountAsLong(index - offset(h));
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        int h = handlerIndex(index);
        return handlers.get(h).getCapacityAsLong(index - offset(h), resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        int h = handlerIndex(index);
        return handlers.get(h).isValid(index - offset(h), resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        int h = handlerIndex(index);
        return handlers.get(h).insert(index - offset(h), resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        int h = handlerIndex(index);
        return handlers.get(h).extract(index - offset(h), resource, amount, transaction);
    }

    @Override
    public int insert(T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int done = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (done >= amount) break;
            done += handler.insert(resource, amount - done, transaction);
        }
        return done;
    }

    @Override
    public int extract(T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int done = 0;
        for (ResourceHandler<T> handler : handlers) {
            if (done >= amount) break;
            done += handler.extract(resource, amount - done, transaction);
        }
        return done;
    }
}
