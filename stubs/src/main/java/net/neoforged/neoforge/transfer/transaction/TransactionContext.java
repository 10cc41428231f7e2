// Stand-in for the host: TransactionContext, written from the mod's calls.
package net.neoforged.neoforge.transfer.transaction;

public class TransactionContext {
}
