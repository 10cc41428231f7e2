// Stand-in for the host: BlockStateProperties, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
