// Stand-in for the host: BlockItem, written from the mod's calls.
package net.minecraft.world.item;

public class BlockItem {
}
