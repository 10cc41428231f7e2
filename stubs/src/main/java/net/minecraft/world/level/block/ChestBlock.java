// Stand-in for the host: ChestBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class ChestBlock {
}
