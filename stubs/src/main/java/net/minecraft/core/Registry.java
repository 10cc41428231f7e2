// Stand-in for the host: Registry, written from the mod's calls.
package net.minecraft.core;

public class Registry<T> {
}
