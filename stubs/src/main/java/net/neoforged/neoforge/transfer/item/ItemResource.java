// Stand-in for the host: ItemResource, written from the mod's calls.
package net.neoforged.neoforge.transfer.item;

public interface ItemResource {
}
