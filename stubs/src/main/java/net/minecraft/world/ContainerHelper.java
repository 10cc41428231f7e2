// Stand-in for the host: ContainerHelper, written from the mod's calls.
package net.minecraft.world;

public class ContainerHelper {
}
