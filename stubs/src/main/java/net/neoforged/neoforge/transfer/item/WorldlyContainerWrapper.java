// Stand-in for the host: WorldlyContainerWrapper, written from the mod's calls.
package net.neoforged.neoforge.transfer.item;

public class WorldlyContainerWrapper {
}
