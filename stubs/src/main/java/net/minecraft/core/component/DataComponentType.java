// Stand-in for the host: DataComponentType, written from the mod's calls.
package net.minecraft.core.component;

public class DataComponentType<T> {
}
