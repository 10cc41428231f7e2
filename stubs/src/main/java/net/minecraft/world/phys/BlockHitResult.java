// Stand-in for the host: BlockHitResult, written from the mod's calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
