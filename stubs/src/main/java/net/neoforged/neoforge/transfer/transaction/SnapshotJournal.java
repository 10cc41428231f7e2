// Stand-in for the host: state that takes a snapshot the first time it changes in a transaction and goes back to it on abort.
package net.neoforged.neoforge.transfer.transaction;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class SnapshotJournal<T> {
    private final Map<Transaction, T> snapshots = new IdentityHashMap<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    protected void onRootCommit(T originalState) {
    }

    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        if (!snapshots.containsKey(tx)) {
            snapshots.put(tx, createSnapshot());
            tx.enlist(this);
        }
    }

    void committed(Transaction tx, Transaction parent) {
        T snapshot = snapshots.remove(tx);
        if (parent == null) {
            onRootCommit(snapshot);
        } else if (!snapshots.containsKey(parent)) {
            snapshots.put(parent, snapshot);
            parent.enlist(this);
        }
    }

    void aborted(Transaction tx) {
        T snapshot = snapshots.remove(tx);
        revertToSnapshot(snapshot);
    }
}
