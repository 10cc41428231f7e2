// Stand-in for the host: FluidType, written from the mod's calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
}
