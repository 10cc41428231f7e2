// Stand-in for the host: moves resources between handlers inside a transaction.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ResourceHandlerUtil {
    public static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, Predicate<T> filter,
            int amount, TransactionContext transaction) {
        return move(from, to, filter, amount, transaction, false);
    }

    public static int moveStacking(ResourceHandler<ItemResource> from, ResourceHandler<ItemResource> to,
            Predicate<ItemResource> filter, int amount, TransactionContext transaction) {
        return move(from, to, filter, amount, transaction, true);
    }

    private static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, Predicate<T> filter,
            int amount, TransactionContext transaction, boolean stacking) {
        if (from == null || to == null || amount <= 0) return 0;
        int moved = 0;
        try (Transaction outer = Transaction.open(transaction)) {
            for (int slot = 0; slot < from.size() && moved < amount; slot++) {
                T resource = from.getResource(slot);
                if (resource.isEmpty() || !filter.test(resource)) continue;
                int want = (int) Math.min(amount - moved, from.getAmountAsLong(slot));
                if (want <= 0) continue;
                int accepted;
                try (Transaction probe = Transaction.open(outer)) {
                    int extracted = from.extract(slot, resource, want, probe);
                    accepted = extracted <= 0 ? 0 : insert(to, resource, extracted, probe, stacking);
                }
                if (accepted <= 0) continue;
                try (Transaction step = Transaction.open(outer)) {
                    int extracted = from.extract(slot, resource, accepted, step);
                    int inserted = extracted <= 0 ? 0 : insert(to, resource, extracted, step, stacking);
                    if (inserted == extracted && inserted > 0) {
                        step.commit();
                        moved += inserted;
                    }
                }
            }
            outer.commit();
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Resource> int insert(ResourceHandler<T> to, T resource, int amount, TransactionContext tx, boolean stacking) {
        if (stacking && resource instanceof ItemResource item)
            return insertStacking((ResourceHandler<ItemResource>) to, item, amount, tx);
        return to.insert(resource, amount, tx);
    }

    public static int insertStacking(ResourceHandler<ItemResource> handler, ItemResource resource, int amount,
            TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int done = 0;
        for (int i = 0; i < handler.size() && done < amount; i++)
            if (handler.getAmountAsLong(i) > 0 && resource.equals(handler.getResource(i)))
                done += handler.insert(i, resource, amount - done, transaction);
        for (int i = 0; i < handler.size() && done < amount; i++)
            if (handler.getAmountAsLong(i) == 0 || handler.getResource(i).isEmpty())
                done += handler.insert(i, resource, amount - done, transaction);
        return done;
    }

    private ResourceHandlerUtil() {}
}
