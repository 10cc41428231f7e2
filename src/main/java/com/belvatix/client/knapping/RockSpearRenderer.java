/*
 * Draws a thrown spear entity as the item stack it shows, turned to the entity's heading and
 * pitch. extractRenderState copies the resolved item model, yaw and pitch into a State each frame,
 * and submit draws from that State alone. The nested Registration class binds this renderer's
 * constructor to the thrown spear entity type when the client registers entity renderers.
 */
package com.belvatix.client.knapping;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.knapping.Knapping;
import com.belvatix.knapping.ThrownRockSpear;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Draws a thrown Rock Spear as its item, in its stone, pointing along its flight. */
public class RockSpearRenderer extends EntityRenderer<ThrownRockSpear, RockSpearRenderer.State> {
    /**
     * Taken from the renderer context once and reused each frame to fill State.item from the
     * spear's shown stack.
     */
    private final ItemModelResolver items;

    public RockSpearRenderer(EntityRendererProvider.Context context) {
        super(context);
        items = context.getItemModelResolver();
    }

    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        public float yRot;
        public float xRot;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ThrownRockSpear spear, State state, float partialTick) {
        super.extractRenderState(spear, state, partialTick);
        // The item is laid out in the FIXED display context, with the entity id as the model's
        // seed.
        items.updateForTopItem(state.item, spear.shown(), ItemDisplayContext.FIXED, spear.level(), null, spear.getId());
        // Yaw is interpolated to the partial tick; pitch is read as it stands.
        state.yRot = spear.getYRot(partialTick);
        state.xRot = spear.getXRot();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Turn to the heading, then tilt the item's diagonal onto the flight line, tip first.
        poseStack.rotateDegrees(Axis.YP, state.yRot - 90.0F);
        // For level flight (xRot 0) this turns the item -45 degrees, bringing its 45-degree
        // diagonal flat along the heading.
        poseStack.rotateDegrees(Axis.ZP, state.xRot - 45.0F);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
        // Called after popPose, so whatever the base renderer submits uses the unrotated pose.
        super.submit(state, poseStack, collector, camera);
    }

    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(Knapping.THROWN_SPEAR.get(), RockSpearRenderer::new);
        }

        private Registration() {
        }
    }
}
