// Stand-in for the host: BaseFireBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class BaseFireBlock {
}
