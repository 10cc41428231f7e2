// Stand-in for the host: DeferredItem, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
