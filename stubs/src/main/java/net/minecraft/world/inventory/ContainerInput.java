// Stand-in for the host: ContainerInput, written from the mod's calls.
package net.minecraft.world.inventory;

public class ContainerInput {
}
