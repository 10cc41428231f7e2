// Stand-in for the host: ResourceHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer;

public interface ResourceHandler<T> {
}
