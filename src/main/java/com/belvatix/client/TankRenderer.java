package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.fluid.MoltenFluids;

import java.util.IdentityHashMap;
import java.util.Map;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the fluid in a single-block tank as a box one pixel inside the glass, as tall as the tank is
 * full. Its static helpers (textures, tints, quads and boxes) serve the other fluid renderers too.
 */
public class TankRenderer implements BlockEntityRenderer<TankBlockEntity, TankRenderer.State> {
    /** How far the fluid sits inside the tank's faces, in blocks. */
    static final float INSET = 1 / 16f;
    /** The lowest fill shown, so a barely-wet tank still shows its fluid. */
    static final float MIN_FILL = 0.02f;

    public static class State extends BlockEntityRenderState {
        @Nullable TextureAtlasSprite sprite;
        int color;
        /** The top of the fluid, in blocks above the tank's floor. */
        float top;
    }

    private final SpriteGetter sprites;

    public TankRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public int getViewDistance() {
        return LowDetail.viewDistance();
    }

    @Override
    public void extractRenderState(TankBlockEntity tank, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(tank, state, partialTicks, cameraPosition, breakProgress);
        state.sprite = null;
        int amount = tank.tank().amount();
        int capacity = tank.tank().capacity();
        if (amount <= 0 || capacity <= 0) return;
        Fluid fluid = tank.tank().fluid();
        state.top = top(amount, capacity);
        state.sprite = sprites.get(spriteId(fluid));
        state.color = color(fluid);
    }

    /** The fluid's top for a fill: from the inset floor up to the inset ceiling. */
    public static float top(int amount, int capacity) {
        float fill = Math.clamp((float) amount / capacity, MIN_FILL, 1f);
        return INSET + (1 - 2 * INSET) * fill;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sprite = state.sprite;
        if (sprite == null) return;
        int color = state.color;
        int light = state.lightCoords;
        float top = state.top;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                (pose, buffer) -> box(buffer, pose, sprite, color, light,
                        INSET, INSET, INSET, 1 - INSET, top, 1 - INSET, 0));
    }

    // ---- fluid looks ----

    /** The block-atlas texture a fluid is drawn with, matching its fluid model. */
    public static Identifier texture(Fluid fluid) {
        if (fluid.isSame(Fluids.WATER)) return Identifier.withDefaultNamespace("block/water_still");
        if (fluid.isSame(Fluids.LAVA)) return Identifier.withDefaultNamespace("block/lava_still");
        FluidKind kind = ModFluids.kindOf(fluid);
        if (kind == FluidKind.STEAM) return own("block/steam");
        if (kind == FluidKind.OIL) return own("block/oil_still");
        // Every other fluid of ours, molten metals included, tints a shared base.
        return own(kind != null && kind.gas ? "block/gas_base" : "block/fluid_base");
    }

    public static SpriteId spriteId(Fluid fluid) {
        return new SpriteId(TextureAtlas.LOCATION_BLOCKS, texture(fluid));
    }

    /** The ARGB tint for {@link #texture}: water's blue, the kind's or metal's colour, else none. */
    public static int color(Fluid fluid) {
        return COLORS.computeIfAbsent(fluid, TankRenderer::lookUpColor);
    }

    /** Cached: renderers ask every frame. */
    private static final Map<Fluid, Integer> COLORS = new IdentityHashMap<>();

    private static int lookUpColor(Fluid fluid) {
        if (fluid.isSame(Fluids.WATER)) return FluidColors.WATER;
        FluidKind kind = ModFluids.kindOf(fluid);
        if (kind != null) {
            // Steam and oil have textures of their own and no tint.
            return kind == FluidKind.STEAM || kind == FluidKind.OIL ? 0xFFFFFFFF : 0xFF000000 | kind.color;
        }
        for (var molten : MoltenFluids.ALL.entrySet()) {
            if (molten.getValue().get() == fluid) return 0xFF000000 | molten.getKey().color();
        }
        return 0xFFFFFFFF;
    }

    private static Identifier own(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    // ---- geometry ----

    /**
     * One quad of four corners given in drawing order, with the normal (nx, ny, nz). Corners 0 and 1
     * take v {@code va}, corners 2 and 3 take {@code vb}; corners 0 and 3 take u {@code ua}, 1 and 2
     * take {@code ub}.
     */
    public static void quad(VertexConsumer buffer, PoseStack.Pose pose, int color, int light,
                            float nx, float ny, float nz,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float x2, float y2, float z2, float x3, float y3, float z3,
                            float ua, float va, float ub, float vb) {
        vertex(buffer, pose, color, light, nx, ny, nz, x0, y0, z0, ua, va);
        vertex(buffer, pose, color, light, nx, ny, nz, x1, y1, z1, ub, va);
        vertex(buffer, pose, color, light, nx, ny, nz, x2, y2, z2, ub, vb);
        vertex(buffer, pose, color, light, nx, ny, nz, x3, y3, z3, ua, vb);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int color, int light,
                               float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * A box in block units, each face showing the part of the sprite under its position in the block.
     * Faces whose bit ({@code 1 << direction.ordinal()}) is set in {@code skip} are left out.
     */
    public static void box(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite, int color, int light,
                           float x0, float y0, float z0, float x1, float y1, float z1, int skip) {
        float u0 = sprite.getU0(), du = sprite.getU1() - u0;
        float v0 = sprite.getV0(), dv = sprite.getV1() - v0;
        if ((skip & bit(Direction.UP)) == 0) {
            quad(buffer, pose, color, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0,
                    u0 + du * z0, v0 + dv * x0, u0 + du * z1, v0 + dv * x1);
        }
        if ((skip & bit(Direction.DOWN)) == 0) {
            quad(buffer, pose, color, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1,
                    u0 + du * x0, v0 + dv * z0, u0 + du * x1, v0 + dv * z1);
        }
        // Sides: v runs down from the block's top, so the bottom corners take 1 - y0.
        float vLow = v0 + dv * (1 - y0), vHigh = v0 + dv * (1 - y1);
        if ((skip & bit(Direction.NORTH)) == 0) {
            quad(buffer, pose, color, light, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0,
                    u0 + du * (1 - x1), vLow, u0 + du * (1 - x0), vHigh);
        }
        if ((skip & bit(Direction.SOUTH)) == 0) {
            quad(buffer, pose, color, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1,
                    u0 + du * x0, vLow, u0 + du * x1, vHigh);
        }
        if ((skip & bit(Direction.WEST)) == 0) {
            quad(buffer, pose, color, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0,
                    u0 + du * z0, vLow, u0 + du * z1, vHigh);
        }
        if ((skip & bit(Direction.EAST)) == 0) {
            quad(buffer, pose, color, light, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1,
                    u0 + du * (1 - z1), vLow, u0 + du * (1 - z0), vHigh);
        }
    }

    private static int bit(Direction direction) {
        return 1 << direction.ordinal();
    }
}
