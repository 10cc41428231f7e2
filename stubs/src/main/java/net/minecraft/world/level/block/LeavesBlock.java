// Stand-in for the host: LeavesBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class LeavesBlock {
}
