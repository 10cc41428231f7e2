// Stand-in for the host: ResourceKey, written from the mod's calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
