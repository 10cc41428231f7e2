// Stand-in for the host: BlockCapability, written from the mod's calls.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T, U> {
}
