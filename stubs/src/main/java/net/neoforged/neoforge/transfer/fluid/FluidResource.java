// Stand-in for the host: FluidResource, written from the mod's calls.
package net.neoforged.neoforge.transfer.fluid;

public interface FluidResource {
}
