// Stand-in for the host: Containers, written from the mod's calls.
package net.minecraft.world;

public class Containers {
}
