// Stand-in for the host: AbstractFurnaceBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock {
}
