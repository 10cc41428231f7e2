// Stand-in for the host: FluidTintSource, written from the mod's calls.
package net.neoforged.neoforge.client.fluid;

public class FluidTintSource {
}
