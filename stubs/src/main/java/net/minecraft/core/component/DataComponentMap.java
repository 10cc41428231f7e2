// Stand-in for the host: DataComponentMap, written from the mod's calls.
package net.minecraft.core.component;

public class DataComponentMap {
}
