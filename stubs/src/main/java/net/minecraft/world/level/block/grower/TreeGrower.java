// Stand-in for the host: TreeGrower, written from the mod's calls.
package net.minecraft.world.level.block.grower;

public class TreeGrower {
}
