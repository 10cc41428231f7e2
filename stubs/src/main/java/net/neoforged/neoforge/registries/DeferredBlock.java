// Stand-in for the host: DeferredBlock, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
