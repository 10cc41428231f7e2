// Stand-in for the host: CropBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class CropBlock {
}
