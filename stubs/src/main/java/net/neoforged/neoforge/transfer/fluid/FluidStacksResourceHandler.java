// Stand-in for the host: FluidStacksResourceHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer.fluid;

public class FluidStacksResourceHandler {
}
