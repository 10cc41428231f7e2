// Stand-in for the host: a (possibly nested) transaction; changes journaled in it are kept on commit and rolled back on close.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        return new Transaction(null);
    }

    /**
     * This stub does not check that the parent is the innermost open transaction or that it is
     * used on the same thread, both of which NeoForge's transactions enforce.
     */
    public static Transaction open(TransactionContext parent) {
        if (parent == null) return openRoot();
        Transaction p = (Transaction) parent;
        if (p.closed) throw new IllegalStateException("Parent transaction is closed");
        return new Transaction(p);
    }

    @Override
    public int getDepth() {
        return depth;
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    public void commit() {
        if (closed) throw new IllegalStateException("Transaction already closed");
        closed = true;
        for (SnapshotJournal<?> journal : journals) journal.committed(this, parent);
        journals.clear();
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).aborted(this);
        journals.clear();
    }
}
