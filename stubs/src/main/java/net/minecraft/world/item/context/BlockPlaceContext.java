// Stand-in for the host: BlockPlaceContext, written from the mod's calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
