// Stand-in for the host: FluidModel, written from the mod's calls.
package net.minecraft.client.renderer.block;

public class FluidModel {
}
