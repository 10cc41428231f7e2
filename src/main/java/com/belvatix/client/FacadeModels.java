package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Cached block-state model parts, used to draw a block's own model as a facade. */
final class FacadeModels {

    /** The collected parts of a block-state model and whether it has translucent material. */
    record Model(List<BlockStateModelPart> parts, boolean translucent) {}

    /**
     * Shared source, reseeded before every build.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Identity map, since each block state is a single shared instance.
     */
    private static final Map<BlockState, Model> CACHE = new IdentityHashMap<>();
    /** Cleared when reloading resources replaces the model set, so a retexture shows up too. */
    private static Object cachedFor;

    private FacadeModels() {}

    static Model of(final BlockState state) {
        final Object set = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        // Compared by identity: a different model set object means a reload happened.
        if (set != cachedFor) {
            CACHE.clear();
            cachedFor = set;
        }
        return CACHE.computeIfAbsent(state, FacadeModels::build);
    }

    private static Model build(final BlockState state) {
        final BlockStateModel model = Minecraft.getInstance().getModelManager()
                .getBlockStateModelSet().get(state);
        final List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed picks the same random variant every time.
        RANDOM.setSeed(42L);
        // An empty level at the origin, so the parts do not depend on any world.
        model.collectParts(BlockAndTintGetter.EMPTY, BlockPos.ZERO, state, RANDOM, parts);
        return new Model(List.copyOf(parts), model.hasMaterialFlag(1));
    }

    static void submit(final PoseStack pose, final SubmitNodeCollector collector,
            final Model model, final int light) {
        // Drawn with no tints and no overlay.
        collector.submitMultiLayerBlockModel(pose, model.parts(), model.translucent(),
                BlockModelRenderState.EMPTY_TINTS, light, OverlayTexture.NO_OVERLAY, 0);
    }
}
