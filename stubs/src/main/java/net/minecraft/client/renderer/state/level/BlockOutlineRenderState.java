// Stand-in for the host: the outline of the block the player looks at.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public class BlockOutlineRenderState {
    public BlockPos pos;
}
