// Stand-in for the host: FluidStack, written from the mod's calls.
package net.neoforged.neoforge.fluids;

public class FluidStack {
}
