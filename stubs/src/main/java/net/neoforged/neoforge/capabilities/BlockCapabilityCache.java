// Stand-in for the host: BlockCapabilityCache, written from the mod's calls.
package net.neoforged.neoforge.capabilities;

public class BlockCapabilityCache<T, U> {
}
