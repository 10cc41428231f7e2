// Stand-in for the host: Blocks, written from the mod's calls.
package net.minecraft.world.level.block;

public class Blocks {
}
