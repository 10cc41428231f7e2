// Stand-in for the host: DeferredHolder, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
