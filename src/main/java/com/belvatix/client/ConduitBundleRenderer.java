/*
 * Converts the parts that BundleMesh.build produces into sprite-resolved boxes and keeps them per
 * block entity, rebuilding only when the bundle's version number changes. Each frame,
 * extractRenderState copies the cached lists or the facade model into the State, choosing by
 * BundleMesh.baked(), PipeFluidMesh.baked() and whether a facade is set. submit then reads only
 * that State. The box and v helpers turn each box into six quads whose texture coordinates come
 * from the box's position in the block.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.ConduitBundleBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Renders a conduit bundle's parts as sprite-textured cuboids when the bundle mesh is not
 * baked: solid parts with a cutout pass, fluids with a translucent pass, and a facade model in
 * place of both when one is set. Built boxes are cached per bundle until its version changes. */
public class ConduitBundleRenderer implements BlockEntityRenderer<ConduitBundleBlockEntity, ConduitBundleRenderer.State> {

    /**
     * Coordinates are in sixteenths of a block and are divided by 16 only when drawn; the sprite
     * is resolved once, when the box is built.
     */
    record Box(TextureAtlasSprite sprite, int color, float x0, float y0, float z0, float x1, float y1, float z1) {}

    /**
     * Filled by extractRenderState and read by submit; the empty defaults make submit draw nothing
     * before the first extraction.
     */
    public static class State extends BlockEntityRenderState {
        List<Box> solid = List.of();
        List<Box> fluids = List.of();
        FacadeModels.@Nullable Model facade;
    }

    private final SpriteGetter sprites;

    /**
     * The version is the bundle's version at build time; extractRenderState compares it against
     * the live value to decide whether to rebuild.
     */
    private record Boxes(int version, List<Box> solid, List<Box> fluids) {}

    /**
     * Weak keys let an entry disappear once its block entity is no longer referenced elsewhere, so
     * removed bundles do not keep their boxes.
     */
    private final Map<ConduitBundleBlockEntity, Boxes> boxes = new WeakHashMap<>();

    public ConduitBundleRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(ConduitBundleBlockEntity bundle, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(bundle, state, partialTicks, cameraPosition, breakProgress);
        Boxes cached = this.boxes.get(bundle);
        // For example, boxes cached at version 3 are rebuilt and replaced once the bundle reports
        // version 4; a first lookup takes the null branch.
        if (cached == null || cached.version != bundle.version()) {
            cached = build(bundle);
            this.boxes.put(bundle, cached);
        }
        boolean baked = BundleMesh.baked();
        state.solid = baked ? List.of() : cached.solid;
        // With the mesh baked, fluids are still drawn here unless a facade is set or the pipe
        // fluid mesh is baked too; without the baked mesh they are always drawn.
        state.fluids = (baked && (bundle.facade() != null || PipeFluidMesh.baked())) ? List.of() : cached.fluids;
        // With the mesh baked and a facade set, all three fields come out empty or null, so this
        // renderer draws nothing for that bundle.
        state.facade = (baked || bundle.facade() == null) ? null : FacadeModels.of(bundle.facade());
    }

    private Boxes build(ConduitBundleBlockEntity bundle) {
        List<BundleMesh.Part> solid = new ArrayList<>();
        List<BundleMesh.Part> fluids = new ArrayList<>();
        BundleMesh.build(bundle, solid, fluids);
        return new Boxes(bundle.version(), boxes(solid), boxes(fluids));
    }

    private List<Box> boxes(List<BundleMesh.Part> parts) {
        List<Box> out = new ArrayList<>(parts.size());
        for (BundleMesh.Part p : parts) {
            // The part's texture is looked up in the block atlas, so each part's texture must
            // exist there.
            out.add(new Box(this.sprites.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, p.texture())),
                    p.color(), p.x0(), p.y0(), p.z0(), p.x1(), p.y1(), p.z1()));
        }
        return out;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        int light = state.lightCoords;
        // A facade hides the conduits; draw only the facade model.
        if (state.facade != null) {
            FacadeModels.submit(poseStack, collector, state.facade, light);
            return;
        }
        // Fluids use a translucent type and solid parts a cutout-cull type; both draw from the
        // block atlas that the boxes' sprites were taken from.
        if (!state.fluids.isEmpty()) {
            collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                    (pose, buffer) -> state.fluids.forEach(box -> box(buffer, pose, box, light)));
        }
        if (state.solid.isEmpty()) {
            return;
        }
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS),
                (pose, buffer) -> state.solid.forEach(box -> box(buffer, pose, box, light)));
    }

    /** One cuboid: all six faces, with UVs taken from the box's position within the block. */
    private static void box(VertexConsumer buffer, PoseStack.Pose pose, Box b, int light) {
        // Dividing by 16 gives block units, so a part from 4 to 12 spans 0.25 to 0.75 of the
        // block.
        float x0 = b.x0 / 16f, y0 = b.y0 / 16f, z0 = b.z0 / 16f;
        float x1 = b.x1 / 16f, y1 = b.y1 / 16f, z1 = b.z1 / 16f;
        TextureAtlasSprite s = b.sprite;
        int c = b.color;
        // Top / bottom.
        v(buffer, pose, s, c, light, 0, 1, 0, x0, y1, z0, x0, z0); v(buffer, pose, s, c, light, 0, 1, 0, x0, y1, z1, x0, z1); v(buffer, pose, s, c, light, 0, 1, 0, x1, y1, z1, x1, z1); v(buffer, pose, s, c, light, 0, 1, 0, x1, y1, z0, x1, z0);
        // Top and bottom take U from x and V from z, so a box spanning 0.25 to 0.75 samples only
        // the middle half of the sprite instead of stretching all of it.
        v(buffer, pose, s, c, light, 0, -1, 0, x0, y0, z0, x0, z0); v(buffer, pose, s, c, light, 0, -1, 0, x1, y0, z0, x1, z0); v(buffer, pose, s, c, light, 0, -1, 0, x1, y0, z1, x1, z1); v(buffer, pose, s, c, light, 0, -1, 0, x0, y0, z1, x0, z1);
        // North (z0) / south (z1): U runs along x, V down y.
        v(buffer, pose, s, c, light, 0, 0, -1, x1, y0, z0, 1 - x1, 1 - y0); v(buffer, pose, s, c, light, 0, 0, -1, x0, y0, z0, 1 - x0, 1 - y0); v(buffer, pose, s, c, light, 0, 0, -1, x0, y1, z0, 1 - x0, 1 - y1); v(buffer, pose, s, c, light, 0, 0, -1, x1, y1, z0, 1 - x1, 1 - y1);
        v(buffer, pose, s, c, light, 0, 0, 1, x0, y0, z1, x0, 1 - y0); v(buffer, pose, s, c, light, 0, 0, 1, x1, y0, z1, x1, 1 - y0); v(buffer, pose, s, c, light, 0, 0, 1, x1, y1, z1, x1, 1 - y1); v(buffer, pose, s, c, light, 0, 0, 1, x0, y1, z1, x0, 1 - y1);
        // West (x0) / east (x1): U runs along z, V down y.
        v(buffer, pose, s, c, light, -1, 0, 0, x0, y0, z0, z0, 1 - y0); v(buffer, pose, s, c, light, -1, 0, 0, x0, y0, z1, z1, 1 - y0); v(buffer, pose, s, c, light, -1, 0, 0, x0, y1, z1, z1, 1 - y1); v(buffer, pose, s, c, light, -1, 0, 0, x0, y1, z0, z0, 1 - y1);
        // The east face mirrors U with 1 - z just as north mirrors x, so the sprite reads the same
        // way from outside on west and east.
        v(buffer, pose, s, c, light, 1, 0, 0, x1, y0, z1, 1 - z1, 1 - y0); v(buffer, pose, s, c, light, 1, 0, 0, x1, y0, z0, 1 - z0, 1 - y0); v(buffer, pose, s, c, light, 1, 0, 0, x1, y1, z0, 1 - z0, 1 - y1); v(buffer, pose, s, c, light, 1, 0, 0, x1, y1, z1, 1 - z1, 1 - y1);
    }

    private static void v(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite s,
            int color, int light, float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        // The 0 to 1 fraction is mapped into the sprite's region of the atlas: with U0 = 0.5, U1 =
        // 0.5625 and u = 0.25, U becomes 0.515625.
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(s.getU0() + (s.getU1() - s.getU0()) * u,
                        s.getV0() + (s.getV1() - s.getV0()) * v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * The distance comes from LowDetail, the same source CoverRenderer uses.
     */
    @Override public int getViewDistance() { return LowDetail.viewDistance(); }
}
