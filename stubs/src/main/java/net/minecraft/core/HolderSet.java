// Stand-in for the host: HolderSet, written from the mod's calls.
package net.minecraft.core;

public class HolderSet<T> {
}
