/*
 * Renders the rocket entity as three block models of its hull block, stacked vertically and turned
 * to the rocket's yaw. extractRenderState copies the three segment models plus the yaw and hurt
 * values into the State each frame, and submit reads only that State, so anything submit needs
 * must be copied there first. The nested Registration class attaches the renderer to the rocket
 * entity type on the client.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.rocket.RocketEntity;
import com.belvatix.rocket.RocketHullBlock;
import com.belvatix.rocket.RocketRegistry;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Draws a rocket as its three hull segments, assembled into the silhouette. */
public class RocketRenderer extends EntityRenderer<RocketEntity, RocketRenderer.State> {
    private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();

    private final BlockModelResolver blocks;

    public RocketRenderer(EntityRendererProvider.Context context) {
        super(context);
        blocks = context.getBlockModelResolver();
        shadowRadius = 0.6F;
    }

    public static class State extends EntityRenderState {
        /**
         * One model state per segment, indexed by part 0 to 2 from the bottom; extractRenderState
         * and submit both loop over exactly three.
         */
        public final BlockModelRenderState[] segments = {
                new BlockModelRenderState(), new BlockModelRenderState(), new BlockModelRenderState()};
        public float yRot;
        public float hurtTime;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RocketEntity rocket, State state, float partialTick) {
        super.extractRenderState(rocket, state, partialTick);
        RocketHullBlock hull = RocketRegistry.ROCKET_HULL.get();
        for (int part = 0; part < 3; part++) {
            // Each segment's block state comes from the hull block, chosen by the rocket kind's
            // tier and the part index.
            blocks.update(state.segments[part], hull.segment(rocket.kind().tier, part), DISPLAY);
        }
        state.yRot = rocket.getYRot(partialTick);
        // Subtracting the partial tick places the hurt value between whole ticks.
        state.hurtTime = rocket.getHurtTime() - partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.yRot);
        if (state.hurtTime > 0.0F) {
            // The wobble scales with the remaining hurt time; at hurtTime 2 the tilt is sin(2) * 2
            // / 4, about 0.45 degrees.
            poseStack.rotateDegrees(Axis.XP, (float) Math.sin(state.hurtTime) * state.hurtTime / 4.0F);
        }
        for (int part = 0; part < 3; part++) {
            poseStack.pushPose();
            // Blocks render with their corner on the origin; centre x and z on
            // the entity and stack the segments one block apart.
            poseStack.translate(-0.5F, part, -0.5F);
            state.segments[part].submit(poseStack, collector, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, state.outlineColor);
            // Each segment pops its own translation, so the next offset is measured from the
            // rocket's base and not from the previous segment.
            poseStack.popPose();
        }
        poseStack.popPose();
        // Runs after the outer pop, so the base renderer gets the stack without the rocket's
        // rotation.
        super.submit(state, poseStack, collector, camera);
    }

    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(RocketRegistry.ROCKET.get(), RocketRenderer::new);
        }

        private Registration() {
        }
    }
}
