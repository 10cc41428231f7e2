// Stand-in for the host: BaseFlowingFluid, written from the mod's calls.
package net.neoforged.neoforge.fluids;

public class BaseFlowingFluid {
}
