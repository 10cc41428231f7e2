// Stand-in for the host: EntityBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
