// Stand-in for the host: RailBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class RailBlock {
}
