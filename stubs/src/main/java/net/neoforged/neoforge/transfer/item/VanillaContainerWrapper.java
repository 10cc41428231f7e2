// Stand-in for the host: VanillaContainerWrapper, written from the mod's calls.
package net.neoforged.neoforge.transfer.item;

public class VanillaContainerWrapper {
}
