/*
 * Renders a monitor controller's panels across its wall. extractRenderState copies the panel list,
 * wall size, facing and the wall's centre relative to the controller into a State, and submit
 * moves to that centre and hands the State to MonitorRenderer.draw. The panel list is left empty
 * when there is no wall, when the controller sits in the wall with its facing side covered, or
 * when the controller is unpowered, and submit then draws nothing. The render box spans the wall
 * and the controller, so the wall is not culled by the controller's own block alone.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.MonitorControllerBlockEntity;
import com.belvatix.machine.MonitorWall;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Draws the controller's {@link MonitorPanel monitor panels} across the
 * whole wall rectangle.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class MonitorWallRenderer implements BlockEntityRenderer<MonitorControllerBlockEntity, MonitorWallRenderer.State> {

    /**
     * Snapshot read by submit; the defaults describe an empty wall, so a fresh state draws
     * nothing.
     */
    public static class State extends BlockEntityRenderState {
        List<MonitorPanel> panels = List.of();
        /**
         * Wall size in blocks, passed to MonitorRenderer.draw as the panel area's width and
         * height.
         */
        int width;
        int height;
        Direction facing = Direction.NORTH;
        /** Wall center relative to the controller, set by extractRenderState. */
        Vec3 centre = Vec3.ZERO;
    }

    private final Font font;

    public MonitorWallRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(MachineRegistries.MONITOR_CONTROLLER.get(), MonitorWallRenderer::new);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MonitorControllerBlockEntity controller, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(controller, state, partialTicks, cameraPosition, breakProgress);
        MonitorWall wall = controller.wall();
        // A covered face draws nothing when the controller sits in the wall.
        var covers = controller.covers();
        boolean coveredFace = wall != null
                && wall.controllerInWall() && covers.containsKey(wall.facing());
        // Panels need power.
        state.panels = wall == null || coveredFace || !controller.powered() ? List.of() : controller.panels();
        // Without a wall, size, facing and centre keep their earlier values; the empty panel list
        // stops submit before they are read.
        if (wall == null) return;
        state.width = wall.width();
        state.height = wall.height();
        state.facing = wall.facing();
        // The wall rectangle's center relative to the controller (the
        // renderer's origin): the panels span from it, facing the room.
        state.centre = centre(wall).subtract(Vec3.atLowerCornerOf(controller.getBlockPos()));
    }

    /**
     * The wall rectangle's center: just in front of the wall's face,
     * over the middle of the span in both axes.
     */
    private static Vec3 centre(MonitorWall wall) {
        // Worked example: a 3x2 wall with right = east, facing south and bottom-left block at (10,
        // 64, 20) starts at (10.5, 64.5, 20.5), moves 1 east and 0.5 up to (11.5, 65, 20.5), then
        // 0.51 south to (11.5, 65, 21.01), just past the block face at z = 21.
        Direction right = wall.right();
        Vec3 bottomLeft = Vec3.atCenterOf(wall.bottomLeft());
        return bottomLeft
                .add(right.getStepX() * (wall.width() - 1) / 2.0, (wall.height() - 1) / 2.0,
                        right.getStepZ() * (wall.width() - 1) / 2.0)
                .add(wall.facing().getStepX() * 0.51, 0, wall.facing().getStepZ() * 0.51);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.panels.isEmpty()) return;
        poseStack.pushPose();
        // The pose origin is the controller's block corner, so the relative centre places the
        // panel grid over the wall.
        poseStack.translate(state.centre.x, state.centre.y, state.centre.z);
        MonitorRenderer.draw(poseStack, collector, font, state.panels, state.width, state.height, state.facing);
        poseStack.popPose();
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        // Eight blocks beyond the distance LowDetail gives.
        return LowDetail.viewDistance() + 8;
    }

    @Override
    public AABB getRenderBoundingBox(MonitorControllerBlockEntity controller) {
        MonitorWall wall = controller.wall();
        if (wall == null) return new AABB(controller.getBlockPos());
        // The top-right cell is the far corner of the wall rectangle.
        BlockPos corner = wall.cell(wall.width() - 1, wall.height() - 1);
        // Joined with the controller's block, which may sit outside the wall, and grown by one
        // block so the panels drawn 0.51 in front of the face stay inside.
        return new AABB(Vec3.atLowerCornerOf(wall.bottomLeft()), Vec3.atLowerCornerOf(corner).add(1, 1, 1))
                .minmax(new AABB(controller.getBlockPos()))
                .inflate(1);
    }
}
