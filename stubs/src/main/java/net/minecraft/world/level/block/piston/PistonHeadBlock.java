// Stand-in for the host: PistonHeadBlock, written from the mod's calls.
package net.minecraft.world.level.block.piston;

public class PistonHeadBlock {
}
