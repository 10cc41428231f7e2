// Stand-in for the host: ContainerData, written from the mod's calls.
package net.minecraft.world.inventory;

public class ContainerData {
}
