// Stand-in for the host: SimpleContainerData, written from the mod's calls.
package net.minecraft.world.inventory;

public class SimpleContainerData {
}
