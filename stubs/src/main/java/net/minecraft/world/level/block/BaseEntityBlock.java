// Stand-in for the host: BaseEntityBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class BaseEntityBlock {
}
