// Stand-in for the host: LecternBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class LecternBlock {
}
