// Stand-in for the host: FlowingFluid, written from the mod's calls.
package net.minecraft.world.level.material;

public class FlowingFluid {
}
