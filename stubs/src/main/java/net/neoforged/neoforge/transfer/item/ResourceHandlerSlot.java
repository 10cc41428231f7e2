// Stand-in for the host: ResourceHandlerSlot, written from the mod's calls.
package net.neoforged.neoforge.transfer.item;

public class ResourceHandlerSlot {
}
