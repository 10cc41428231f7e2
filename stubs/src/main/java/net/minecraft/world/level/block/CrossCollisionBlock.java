// Stand-in for the host: CrossCollisionBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class CrossCollisionBlock {
}
