/*
 * Draws the fluid in a pipe each frame. extractRenderState copies the fluid's sprite, tint and box
 * layout into a State, and submit turns those boxes into translucent geometry. A null sprite in
 * the State is the signal that nothing is drawn, whether because the pipe is empty or because the
 * fluid is already baked into the block mesh. Sprites are cached per fluid, so every pipe holding
 * the same fluid shares one lookup.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.fluid.PipeFluidShape;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the fluid held in a pipe as textured, tinted boxes following the pipe's arms.
 *
 * Used only while {@link PipeFluidMesh} is not baking the fluid into the block mesh.
 */
public class PipeFluidRenderer implements BlockEntityRenderer<FluidPipeBlockEntity, PipeFluidRenderer.State> {
    /**
     * Used only on the first lookup of each fluid, which spriteOf then remembers.
     */
    private final SpriteGetter sprites;

    /**
     * Carries what extractRenderState read over to submit; a null sprite makes submit draw
     * nothing.
     */
    public static class State extends BlockEntityRenderState {
        @Nullable TextureAtlasSprite sprite;
        int color;
        /**
         * Starts as an empty list rather than null, so it is never null when read.
         */
        List<PipeFluidShape.Box> boxes = List.of();
    }

    /** Block-atlas sprite per fluid, looked up once. */
    private final Map<Fluid, TextureAtlasSprite> spriteOf = new HashMap<>();

    public PipeFluidRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public int getViewDistance() {
        // The distance at which pipes stop being drawn comes from the low-detail setting, not the
        // renderer's default.
        return LowDetail.viewDistance();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FluidPipeBlockEntity pipe, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The parent call fills the shared fields, including lightCoords, which submit reads for
        // the geometry's light.
        BlockEntityRenderer.super.extractRenderState(pipe, state, partialTicks, cameraPosition, breakProgress);
        Fluid fluid = pipe.fluid();
        // Nothing to draw when empty, or when PipeFluidMesh already bakes the fluid into the mesh.
        if (fluid == Fluids.EMPTY || PipeFluidMesh.baked()) {
            // Setting the sprite to null is what makes submit skip this pipe.
            state.sprite = null;
            return;
        }
        // computeIfAbsent builds the SpriteId from the block atlas and TankRenderer's texture only
        // the first time a fluid is seen.
        state.sprite = spriteOf.computeIfAbsent(fluid,
            f -> sprites.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, TankRenderer.texture(f))));
        state.color = TankRenderer.color(fluid);
        // Recomputed on every extraction from the block state's arms, so a change in the pipe's
        // connections changes the drawn shape.
        state.boxes = PipeFluidShape.boxes(PipeFluidShape.arms(pipe.getBlockState()));
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // These values are copied into locals, so the geometry callback captures them instead of
        // reading the state when it runs.
        TextureAtlasSprite sprite = state.sprite;
        if (sprite == null) return;
        int light = state.lightCoords;
        int tint = state.color;
        List<PipeFluidShape.Box> boxes = state.boxes;
        // The render type uses the block atlas, the same atlas the sprite was taken from.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
            (pose, buffer) -> {
                for (PipeFluidShape.Box b : boxes) {
                    // Each box's skip value is passed on, so TankRenderer can leave out the faces
                    // it marks.
                    TankRenderer.box(buffer, pose, sprite, tint, light,
                        b.x0(), b.y0(), b.z0(), b.x1(), b.y1(), b.z1(), b.skip());
                }
            });
    }
}
