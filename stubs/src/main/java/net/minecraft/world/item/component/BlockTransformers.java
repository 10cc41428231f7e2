// Stand-in for the host: BlockTransformers, written from the mod's calls.
package net.minecraft.world.item.component;

public class BlockTransformers {
}
