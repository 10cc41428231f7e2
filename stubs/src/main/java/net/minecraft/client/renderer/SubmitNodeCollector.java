// Stand-in for the host: where renderers submit geometry for a frame; it runs custom geometry into a no-op buffer and keeps outlines' bounds.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public int submitted;
    /** Each outlined shape's bounds, relative to the camera, as the pose placed it. */
    public final List<AABB> outlines = new ArrayList<>();

    /**
     * Runs the renderer at once into a consumer that discards vertices, where the host queues the
     * node and draws it later in the frame.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        submitted++;
        renderer.render(poseStack.last(), VertexConsumer.NOOP);
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        // Draws nothing and only counts the call.
        submitted++;
    }

    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType type, int color, float width, boolean translucent) {
        submitted++;
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        shape.toAabbs().stream().reduce(AABB::minmax).ifPresent(box -> outlines.add(box.move(at.x, at.y, at.z)));
    }

    public void submitMultiLayerBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, boolean translucent,
                                           int[] tints, int light, int overlay, int outlineColor) {
        submitted++;
    }
}
