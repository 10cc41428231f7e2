// Stand-in for the host: BlockGetter, written from the mod's calls.
package net.minecraft.world.level;

public class BlockGetter {
}
