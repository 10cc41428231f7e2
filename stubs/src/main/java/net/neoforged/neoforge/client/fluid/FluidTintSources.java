// Stand-in for the host: FluidTintSources, written from the mod's calls.
package net.neoforged.neoforge.client.fluid;

public class FluidTintSources {
}
