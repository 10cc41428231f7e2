// Stand-in for the host: ItemLike, written from the mod's calls.
package net.minecraft.world.level;

public class ItemLike {
}
