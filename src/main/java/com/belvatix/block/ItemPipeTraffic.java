/*
 * Counts the items moved in the current game second against a per-second limit the caller
 * supplies. Changes are snapshotted in the transaction, so an aborted transfer restores the
 * earlier count.
 */
package com.belvatix.block;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Per-second item budget whose usage is rolled back with the transaction. */
final class ItemPipeTraffic extends SnapshotJournal<ItemPipeTraffic.Count> {
    record Count(long second, int used) {}

    /**
     * Starting at second -1 gives the first call a full budget.
     */
    private Count count = new Count(-1L, 0);

    private static long second(Level level) {
        return level.getGameTime() / 20L;
    }

    int left(Level level, int perSecond) {
        // A count from an older second gives the full budget back. With a limit of 8 and 5 used in
        // second 3, 3 are left; in second 4, 8 are left.
        return count.second == second(level) ? Math.max(0, perSecond - count.used) : perSecond;
    }

    void use(Level level, int items, TransactionContext transaction) {
        // The snapshot must be taken before the count changes, or a revert would not restore the
        // earlier value.
        updateSnapshots(transaction);
        long now = second(level);
        count = new Count(now, (count.second == now ? count.used : 0) + items);
    }

    @Override
    protected Count createSnapshot() {
        return count;
    }

    @Override
    protected void revertToSnapshot(Count snapshot) {
        count = snapshot;
    }
}
