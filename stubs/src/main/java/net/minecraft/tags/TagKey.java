// Stand-in for the host: TagKey, written from the mod's calls.
package net.minecraft.tags;

public class TagKey<T> {
}
