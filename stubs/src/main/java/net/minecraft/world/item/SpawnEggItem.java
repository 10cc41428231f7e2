// Stand-in for the host: SpawnEggItem, written from the mod's calls.
package net.minecraft.world.item;

public class SpawnEggItem {
}
