// Stand-in for the host: the outline of the targeted block is being prepared; mods may draw their own.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.Event;

/**
 * Holds the targeted block position and collects outline renderers in a public list, in the order
 * addCustomRenderer is called.
 */
public class ExtractBlockOutlineRenderStateEvent extends Event {
    @FunctionalInterface
    public interface CustomBlockOutlineRenderer {
        boolean render(BlockOutlineRenderState state, SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState level);
    }

    private final BlockPos pos;
    public final List<CustomBlockOutlineRenderer> renderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) {
        renderers.add(renderer);
    }
}
