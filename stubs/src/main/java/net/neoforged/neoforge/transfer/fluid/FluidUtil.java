// Stand-in for the host: FluidUtil, written from the mod's calls.
package net.neoforged.neoforge.transfer.fluid;

public class FluidUtil {
}
