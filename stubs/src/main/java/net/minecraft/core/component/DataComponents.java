// Stand-in for the host: DataComponents, written from the mod's calls.
package net.minecraft.core.component;

public class DataComponents {
}
