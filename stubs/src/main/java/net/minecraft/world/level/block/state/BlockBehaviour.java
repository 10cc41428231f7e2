// Stand-in for the host: BlockBehaviour, written from the mod's calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
