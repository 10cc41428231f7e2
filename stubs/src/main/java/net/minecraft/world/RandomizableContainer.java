// Stand-in for the host: RandomizableContainer, written from the mod's calls.
package net.minecraft.world;

public class RandomizableContainer {
}
