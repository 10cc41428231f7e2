// Stand-in for the host: LadderBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class LadderBlock {
}
