// Stand-in for the host: FluidTags, written from the mod's calls.
package net.minecraft.tags;

public class FluidTags {
}
