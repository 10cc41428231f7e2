// Stand-in for the host: HorizontalDirectionalBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class HorizontalDirectionalBlock {
}
