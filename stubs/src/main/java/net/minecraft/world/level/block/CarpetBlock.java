// Stand-in for the host: CarpetBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class CarpetBlock {
}
