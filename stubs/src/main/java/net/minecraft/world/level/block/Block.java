// Stand-in for the host: Block, written from the mod's calls.
package net.minecraft.world.level.block;

public class Block {
}
