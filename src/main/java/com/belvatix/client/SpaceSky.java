/*
 * Draws the overworld sun at a size set by the sun-distance environment attribute, and redraws the
 * moon at its normal size. As the registered skybox renderer, renderSky reads the scale at the
 * camera; when it is not 1 it copies the frame's rain brightness, sun and moon angles and moon
 * phase into static fields, sets pending and zeroes the state's rain brightness to hide the
 * vanilla bodies. It still returns false, so the rest of the sky renders as usual. afterSky then
 * consumes pending and draws both bodies in one render pass, so it only draws after renderSky has
 * armed it in the same frame.
 */
package com.belvatix.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.space.SpaceAttributes;
import com.belvatix.space.SunSize;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * The space sky: draws the sun and moon at their apparent size for the
 * current sun distance. The sky renderer records the frame's sky state
 * and hides the vanilla bodies; the after-sky hook then draws them scaled.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class SpaceSky implements CustomSkyboxRenderer {

    /**
     * Key under which onRegister registers the single INSTANCE as a skybox renderer.
     */
    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("belvatix", "space");
    private static final SpaceSky INSTANCE = new SpaceSky();

    // Sun and moon quad sizes and the sky-dome height.
    private static final float SUN_SIZE = 30f;
    /**
     * The moon is always drawn at this size; only the sun's size is multiplied by scale.
     */
    private static final float MOON_SIZE = 20f;
    /**
     * Distance body moves each quad along its rotated up axis, so the quads sit on the sky dome.
     */
    private static final float HEIGHT = 100f;

    // Per-frame state recorded by renderSky for the after-sky hook.
    private static boolean pending;
    /**
     * Rain brightness captured before renderSky zeroes it; it becomes the draw alpha, and afterSky
     * draws nothing when it is zero or below.
     */
    private static float rain;
    private static float sunAngle;
    private static float moonAngle;
    /**
     * Sun multiplier from SunSize.scale; with scale 2 the sun quad is 30 × 2 = 60 units wide and
     * its glow is 180.
     */
    private static float scale;
    private static MoonPhase moonPhase = MoonPhase.FULL_MOON;

    // Reused quad transform scratch.
    private static final PoseStack POSE = new PoseStack();
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final Vector4f TINT = new Vector4f();

    @SubscribeEvent
    static void onRegister(RegisterCustomEnvironmentEffectRendererEvent event) {
        event.registerSkyboxRenderer(ID, INSTANCE);
    }

    @Override
    public boolean renderSky(LevelRenderState levelRenderState, SkyRenderState state,
                             Matrix4fc modelViewMatrix, GpuBufferSlice skyFog) {
        // Cleared first so a frame that takes an early return cannot leave a stale request for
        // afterSky.
        pending = false;
        Minecraft mc = Minecraft.getInstance();
        if (state.skybox != DimensionType.Skybox.OVERWORLD || mc.level == null) {
            // Other skyboxes render normally.
            return false;
        }
        // The sun distance is sampled at the main camera's position, so the scale follows where
        // the player is looking from.
        float s = SunSize.scale(mc.level.environmentAttributes()
                .getValue(SpaceAttributes.SUN_DISTANCE.get(),
                        mc.gameRenderer.mainCamera().position()));
        // Unscaled sun: leave the vanilla sky alone.
        if (s == 1f) {
            return false;
        }
        // Everything afterSky needs is recorded here, before rainBrightness is overwritten below.
        pending = true;
        scale = s;
        rain = state.rainBrightness;
        sunAngle = state.sunAngle;
        moonAngle = state.moonAngle;
        moonPhase = state.moonPhase;
        // Hide the vanilla sun and moon; they are redrawn after the sky.
        state.rainBrightness = 0f;
        return false;
    }

    @SubscribeEvent
    static void afterSky(RenderLevelStageEvent.AfterSky event) {
        if (!pending) {
            return;
        }
        pending = false;
        SkyRenderer sky = Minecraft.getInstance().levelRenderer.skyRenderer;
        if (sky == null || rain <= 0f) {
            return;
        }
        RenderTarget target = sky.renderTarget;
        // The pass draws into the sky target's colour and depth views, and both Optionals are
        // empty so nothing is cleared; try-with-resources closes the pass after the last draw.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Techy Techy sun", target.getColorTextureView(),
                        Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            // The outer push holds the shared Y rotation, and each body nests its own X rotation
            // inside it; every push is popped, so POSE is left balanced for the next frame.
            POSE.pushPose();
            POSE.rotateDegrees(Axis.YP, -90f);
            POSE.pushPose();
            POSE.rotate(Axis.XP, sunAngle);
            // Faint glow around the scaled sun.
            if (SunSize.glows(scale)) {
                // The glow is three times the sun's width at 35% of its alpha, and it is drawn
                // before the sun so the sun lands on top of it.
                body(pass, sky, sky.sunBuffer, 0, SUN_SIZE * scale * 3f, rain * 0.35f);
            }
            body(pass, sky, sky.sunBuffer, 0, SUN_SIZE * scale, rain);
            POSE.popPose();
            POSE.pushPose();
            POSE.rotate(Axis.XP, moonAngle);
            // The moon keeps its normal size.
            body(pass, sky, sky.moonBuffer, moonPhase.index() * 4, MOON_SIZE, rain);
            POSE.popPose();
            POSE.popPose();
        }
    }

    /**
     * Composes the model-view stack with the current POSE, lifts the quad HEIGHT units and scales
     * it by size in X and Z. It writes that transform with a white tint at the given alpha, binds
     * the celestial pipeline and atlas, and draws one six-index quad from baseVertex; MATRIX and
     * TINT are shared scratch that is overwritten on every call.
     */
    private static void body(RenderPass pass, SkyRenderer sky, GpuBuffer quad,
                             int baseVertex, float size, float alpha) {
        MATRIX.set(RenderSystem.getModelViewStack())
                .mul(POSE.last().pose())
                .translate(0f, HEIGHT, 0f)
                .scale(size, 1f, size);
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                MATRIX, TINT.set(1f, 1f, 1f, alpha));
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.CELESTIAL));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", transforms);
        pass.setUniform("Sampler0", sky.celestialsAtlas.getTextureView(),
                sky.celestialsAtlas.getSampler());
        pass.setVertexBuffer(0, quad.slice());
        pass.setIndexBuffer(sky.quadIndices.getBuffer(6), sky.quadIndices.type());
        pass.drawIndexed(6, 1, 0, baseVertex, 0);
    }

    private SpaceSky() {
    }
}
