// Stand-in for the host: TransparentBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class TransparentBlock {
}
