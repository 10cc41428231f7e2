// Stand-in for the host: BlockEntityTicker, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityTicker<T> {
}
