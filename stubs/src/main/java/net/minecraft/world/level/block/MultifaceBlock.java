// Stand-in for the host: MultifaceBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class MultifaceBlock {
}
