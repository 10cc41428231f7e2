// Stand-in for the host: a block state resolved to its model, ready to submit.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    public static final int[] EMPTY_TINTS = new int[0];

    BlockState state;

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (state != null) collector.submitted++;
    }
}
