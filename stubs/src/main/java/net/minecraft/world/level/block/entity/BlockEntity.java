// Stand-in for the host: BlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public interface BlockEntity {
}
