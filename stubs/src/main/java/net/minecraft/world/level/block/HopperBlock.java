// Stand-in for the host: HopperBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class HopperBlock {
}
