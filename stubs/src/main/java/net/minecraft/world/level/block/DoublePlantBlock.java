// Stand-in for the host: DoublePlantBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class DoublePlantBlock {
}
