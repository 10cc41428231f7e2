// Stand-in for the host: SnapshotJournal, written from the mod's calls.
package net.neoforged.neoforge.transfer.transaction;

public class SnapshotJournal<T> {
}
