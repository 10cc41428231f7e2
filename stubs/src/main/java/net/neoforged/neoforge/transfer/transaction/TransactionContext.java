// Stand-in for the host: the transaction a transfer runs in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    int getDepth();
}
