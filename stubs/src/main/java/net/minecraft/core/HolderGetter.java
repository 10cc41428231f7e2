// Stand-in for the host: HolderGetter, written from the mod's calls.
package net.minecraft.core;

public class HolderGetter<T> {
}
