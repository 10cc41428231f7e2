// Stand-in for the host: Potion, written from the mod's calls.
package net.minecraft.world.item.alchemy;

public class Potion {
}
