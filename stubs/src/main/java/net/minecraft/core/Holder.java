// Stand-in for the host: Holder, written from the mod's calls.
package net.minecraft.core;

public class Holder<T> {
}
