// Stand-in for the host: LayeredCauldronBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class LayeredCauldronBlock {
}
