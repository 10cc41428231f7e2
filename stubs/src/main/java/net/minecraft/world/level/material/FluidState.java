// Stand-in for the host: FluidState, written from the mod's calls.
package net.minecraft.world.level.material;

public class FluidState {
}
