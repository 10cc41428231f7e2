// Stand-in for the host: BlockEntityType, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
