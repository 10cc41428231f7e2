// Stand-in for the host: StemBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class StemBlock {
}
