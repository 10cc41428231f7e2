// Stand-in for the host: TransferPreconditions, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public class TransferPreconditions {
}
