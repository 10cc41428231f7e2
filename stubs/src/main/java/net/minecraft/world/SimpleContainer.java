// Stand-in for the host: SimpleContainer, written from the mod's calls.
package net.minecraft.world;

public class SimpleContainer {
}
