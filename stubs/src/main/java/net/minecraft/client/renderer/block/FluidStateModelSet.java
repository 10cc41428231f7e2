// Stand-in for the host: FluidStateModelSet, written from the mod's calls.
package net.minecraft.client.renderer.block;

public class FluidStateModelSet {
}
