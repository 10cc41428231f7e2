// Stand-in for the host: ItemAccess, written from the mod's calls.
package net.neoforged.neoforge.transfer.access;

public class ItemAccess {
}
