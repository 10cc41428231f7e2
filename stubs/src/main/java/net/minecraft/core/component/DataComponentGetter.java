// Stand-in for the host: DataComponentGetter, written from the mod's calls.
package net.minecraft.core.component;

public class DataComponentGetter {
}
