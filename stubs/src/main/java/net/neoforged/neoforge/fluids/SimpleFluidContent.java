// Stand-in for the host: SimpleFluidContent, written from the mod's calls.
package net.neoforged.neoforge.fluids;

public class SimpleFluidContent {
}
