// Stand-in for the host: DeferredRegister, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
