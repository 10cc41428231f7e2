// Stand-in for the host: SweetBerryBushBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock {
}
