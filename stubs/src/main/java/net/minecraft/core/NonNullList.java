// Stand-in for the host: NonNullList, written from the mod's calls.
package net.minecraft.core;

public class NonNullList<T> {
}
