// Stand-in for the host: SaplingBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class SaplingBlock {
}
