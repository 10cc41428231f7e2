// Stand-in for the host: SugarCaneBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class SugarCaneBlock {
}
