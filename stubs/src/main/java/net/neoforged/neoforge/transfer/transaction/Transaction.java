// Stand-in for the host: Transaction, written from the mod's calls.
package net.neoforged.neoforge.transfer.transaction;

public class Transaction {
}
