// Stand-in for the host: ItemAccessFluidHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer.fluid;

public class ItemAccessFluidHandler {
}
