// Stand-in for the host: VineBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class VineBlock {
}
