/*
 * Draws the anvil's work piece in two phases. extractRenderState copies the piece's item model, an
 * empty flag and a light value from the block entity into a reusable State. submit later reads
 * only that State to queue the item laid flat, so it never touches the block entity or level. The
 * nested Registration class hooks the constructor into client renderer registration, which hands
 * each renderer the context's item model resolver.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.ForgingAnvilBlockEntity;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Draws the work piece lying flat on top of the anvil.
 */
public class ForgingAnvilRenderer implements BlockEntityRenderer<ForgingAnvilBlockEntity, ForgingAnvilRenderer.State> {

    /** The render state: the piece's item model, whether there is one, and the light above the anvil. */
    public static class State extends BlockEntityRenderState {
        /**
         * Reused across frames: updateForTopItem overwrites it whenever the anvil holds a piece,
         * and while empty is true it is left stale but never drawn.
         */
        final ItemStackRenderState item = new ItemStackRenderState();
        /**
         * Starts true, so a fresh state draws nothing until extraction has filled it.
         */
        boolean empty = true;
        /**
         * Packed light coordinates sampled at the block above the anvil, the space the flat item
         * occupies.
         */
        int light;
    }

    private final ItemModelResolver itemModelResolver;

    public ForgingAnvilRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public int getViewDistance() {
        // The piece stops being drawn beyond the distance LowDetail reports.
        return LowDetail.viewDistance();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ForgingAnvilBlockEntity anvil, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(anvil, state, partialTicks, cameraPosition, breakProgress);
        // A missing level also counts as empty, because the model lookup and the light sample
        // below both need it.
        state.empty = anvil.piece().isEmpty() || anvil.getLevel() == null;
        if (state.empty) {
            return;
        }
        // FIXED display context, no owner entity and seed 0, so the same stack resolves to the
        // same model every frame.
        this.itemModelResolver.updateForTopItem(state.item, anvil.piece(), ItemDisplayContext.FIXED, anvil.getLevel(), null, 0);
        state.light = LightCoordsUtil.getLightCoords(anvil.getLevel(), anvil.getBlockPos().above());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.empty) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.5f, 1.01f, 0.5f);   // a hair above the anvil top
        poseStack.rotateDegrees(Axis.XP, 90f);    // lie the item flat on the anvil
        // Halves the item in every axis after the rotation, so it covers half the block's top
        // face.
        poseStack.scale(0.5f, 0.5f, 0.5f);
        state.item.submit(poseStack, collector, state.light, OverlayTexture.NO_OVERLAY, 0);
        // Restores the pose so the translate, rotate and scale do not leak into later submits on
        // the same stack.
        poseStack.popPose();
    }

    /** Registers the renderer on the mod bus. */
    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {

        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // ForgingAnvilRenderer::new fits the provider because the constructor takes the
            // provider's Context.
            event.registerBlockEntityRenderer(
                    MachineMultiblocks.FORGING_ANVIL_ENTITY.get(), ForgingAnvilRenderer::new);
        }

        private Registration() {
        }
    }
}
