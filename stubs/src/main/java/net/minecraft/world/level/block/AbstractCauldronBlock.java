// Stand-in for the host: AbstractCauldronBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class AbstractCauldronBlock {
}
