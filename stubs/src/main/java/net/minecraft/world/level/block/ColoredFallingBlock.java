// Stand-in for the host: ColoredFallingBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class ColoredFallingBlock {
}
