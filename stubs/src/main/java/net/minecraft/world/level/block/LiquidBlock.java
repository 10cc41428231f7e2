// Stand-in for the host: LiquidBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class LiquidBlock {
}
