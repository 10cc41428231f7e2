/*
 * Draws the item a bulk chest holds as a small flat model just off its front face. Each frame,
 * extractRenderState copies what drawing needs from the block entity into a State: whether to
 * draw, the facing, a resolved item model and the light in front. submit then reads only that
 * State. Resolved item models live in a static cache keyed by item resource, so chests holding the
 * same item share one, whatever their counts.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.LowDetail;
import com.belvatix.block.BulkChestBlock;
import com.belvatix.blockentity.BulkChestBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * Renders the item a bulk chest holds on its front face.
 */
public class BulkChestRenderer implements BlockEntityRenderer<BulkChestBlockEntity, BulkChestRenderer.State> {
    public static class State extends BlockEntityRenderState {
        @Nullable ItemStackRenderState item;
        /**
         * Starts true, so a state that was never filled draws nothing.
         */
        boolean empty = true;
        Direction facing = Direction.NORTH;
        int frontLight;
    }

    private final ItemModelResolver itemModelResolver;

    public BulkChestRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public int getViewDistance() {
        // the view distance follows the low-detail setting
        return LowDetail.viewDistance();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BulkChestBlockEntity be, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, crumblingOverlay);
        // A null level also counts as empty, since the light lookup below needs a level.
        state.empty = be.contents().isEmpty() || be.getLevel() == null;
        if (state.empty) return;
        state.facing = be.getBlockState().getValue(BulkChestBlock.FACING);
        state.item = resolved(be);
        // Light is sampled from the block the front face looks into, so the item is lit like the
        // space it sits in, not the inside of the chest.
        state.frontLight = LightCoordsUtil.getLightCoords(be.getLevel(), be.getBlockPos().relative(state.facing));
    }

    // resolved item render states are cached per resource; the cache is cleared when the
    // model set changes or it grows past the limit
    private static final Map<ItemResource, ItemStackRenderState> RESOLVED = new HashMap<>();
    private static final int RESOLVED_MAX = 512;
    private static Object resolvedFor;

    private ItemStackRenderState resolved(BulkChestBlockEntity be) {
        Object models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        // The model set is compared by identity, so any reload flushes stale models. The size
        // check uses >, so the cache can hold 513 entries before it clears on the next call.
        if (models != resolvedFor || RESOLVED.size() > RESOLVED_MAX) {
            RESOLVED.clear();
            resolvedFor = models;
        }
        return RESOLVED.computeIfAbsent(be.contents().resource(), resource -> {
            ItemStackRenderState item = new ItemStackRenderState();
            // the shown stack is shared across chests
            ItemStack shown = SHOWN.computeIfAbsent(resource, r -> r.toStack(1));
            // The resolve uses the level of whichever chest first misses the cache for this
            // resource.
            itemModelResolver.updateForTopItem(item, shown, ItemDisplayContext.FIXED, be.getLevel(), null, 0);
            return item;
        });
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (state.empty || state.item == null) return;
        pose.pushPose();
        // out over the front face
        pose.translate(0.5F, 0.56F, 0.5F);
        // The yaw is negated so that local +z points out of the front face.
        pose.rotateDegrees(Axis.YP, -state.facing.toYRot());
        // 0.505 is just past the face at 0.5, so the item sits slightly in front of the block
        // surface.
        pose.translate(0.0F, 0.0F, 0.505F);
        pose.scale(0.45F, 0.45F, 0.45F);
        state.item.submit(pose, submitNodeCollector, state.frontLight, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * Weak keys let a stack entry go once its resource is no longer strongly held elsewhere.
     */
    private static final Map<ItemResource, ItemStack> SHOWN = new WeakHashMap<>();
}
