/*
 * Renders the fluid inside a multiblock tank from its valve block entity. extractRenderState
 * records the tank interior's offset and size relative to the valve, the fluid height in blocks,
 * and the fluid's sprite and tint. submit turns that into translucent quads for the fluid surface,
 * the floor and the four outer sides, building the side strips one block layer at a time. A null
 * sprite in the state means nothing is drawn, and a nested class registers the renderer for the
 * tank valve block entity type.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belvatix.LowDetail;
import com.belvatix.storage.StorageBlocks;
import com.belvatix.storage.TankValveBlockEntity;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Draws the fluid filling a multiblock tank's interior, up to the level
 * given by the valve's tank.
 */
public class MultiTankRenderer implements BlockEntityRenderer<TankValveBlockEntity, MultiTankRenderer.State> {

    /**
     * dx, dy, dz are the interior's minimum corner relative to the valve; sx, sy, sz its size in
     * blocks; level the fluid height in blocks above dy.
     */
    public static class State extends BlockEntityRenderState {
        @Nullable TextureAtlasSprite sprite;
        int color;
        float level;
        int dx;
        int dy;
        int dz;
        int sx;
        int sy;
        int sz;
    }

    private final SpriteGetter sprites;

    public MultiTankRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * True because the fluid can extend well beyond the valve's own block.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return LowDetail.viewDistance() + 16;
    }

    @Override
    public AABB getRenderBoundingBox(TankValveBlockEntity valve) {
        // The valve supplies the box covering the whole tank.
        return valve.renderBounds();
    }

    @Override
    public void extractRenderState(TankValveBlockEntity valve, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(valve, state, partialTicks, cameraPosition, breakProgress);
        var inside = valve.inside();
        // Cleared first so a state kept from an earlier frame draws nothing once the tank is empty
        // or has no interior.
        state.sprite = null;
        // Also keeps the level division below from dividing by a zero capacity.
        if (inside == null || valve.tank().amount() <= 0 || valve.tank().capacity() <= 0) return;
        // All relative to the valve (the render origin).
        state.dx = inside.minX() - valve.getBlockPos().getX();
        state.dy = inside.minY() - valve.getBlockPos().getY();
        state.dz = inside.minZ() - valve.getBlockPos().getZ();
        state.sx = inside.getXSpan();
        state.sy = inside.getYSpan();
        state.sz = inside.getZSpan();
        // Floor so a barely-wet tank still shows its fluid.
        state.level = Math.max(0.02f, state.sy * (float) valve.tank().amount() / valve.tank().capacity());
        state.sprite = sprites.get(TankRenderer.spriteId(valve.tank().fluid()));
        state.color = TankRenderer.color(valve.tank().fluid());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        TextureAtlasSprite sprite = state.sprite;
        if (sprite == null) return;
        collector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                (pose, buffer) -> {
                    float u0 = sprite.getU0();
                    float u1 = sprite.getU1();
                    float v0 = sprite.getV0();
                    float v1 = sprite.getV1();
                    int c = state.color;
                    // Light filled in by the base extractRenderState call.
                    int light = state.lightCoords;
                    // Number of layers the sides need: a level of 1.5 gives 2, the second cut to
                    // half height.
                    int layers = (int) Math.ceil(state.level);
                    float bottom = state.dy;
                    float surface = state.dy + state.level;
                    // Surface and floor: one horizontal quad per interior column.
                    for (int x = 0; x < state.sx; x++) {
                        for (int z = 0; z < state.sz; z++) {
                            float x0 = state.dx + x;
                            float z0 = state.dz + z;
                            float x1 = x0 + 1;
                            float z1 = z0 + 1;
                            TankRenderer.quad(buffer, pose, c, light, 0, 1, 0, x0, surface, z0, x0, surface, z1, x1, surface, z1, x1, surface, z0, u0, v0, u1, v1);
                            // The floor lists its corners in the opposite order to the surface and
                            // has a downward normal, so it faces down.
                            TankRenderer.quad(buffer, pose, c, light, 0, -1, 0, x0, bottom, z0, x1, bottom, z0, x1, bottom, z1, x0, bottom, z1, u0, v0, u1, v1);
                        }
                    }
                    // Outer walls: one strip per layer, the top one cut at
                    // the fluid level.
                    for (int y = 0; y < layers; y++) {
                        float y0 = state.dy + y;
                        // For level 1.5, layer 0 spans y0 to y0 + 1 and layer 1 spans y0 to y0 +
                        // 0.5.
                        float y1 = y0 + Math.min(1f, state.level - y);
                        float north = state.dz;
                        float south = state.dz + state.sz;
                        float west = state.dx;
                        float east = state.dx + state.sx;
                        for (int x = 0; x < state.sx; x++) {
                            float x0 = state.dx + x;
                            float x1 = x0 + 1;
                            // The sides sit on the interior's outer planes with normals pointing
                            // out of the tank, and pass V as v1 then v0, the reverse of the
                            // horizontal quads.
                            TankRenderer.quad(buffer, pose, c, light, 0, 0, -1, x1, y0, north, x0, y0, north, x0, y1, north, x1, y1, north, u0, v1, u1, v0);
                            TankRenderer.quad(buffer, pose, c, light, 0, 0, 1, x0, y0, south, x1, y0, south, x1, y1, south, x0, y1, south, u0, v1, u1, v0);
                        }
                        for (int z = 0; z < state.sz; z++) {
                            float z0 = state.dz + z;
                            float z1 = z0 + 1;
                            TankRenderer.quad(buffer, pose, c, light, -1, 0, 0, west, y0, z0, west, y0, z1, west, y1, z1, west, y1, z0, u0, v1, u1, v0);
                            TankRenderer.quad(buffer, pose, c, light, 1, 0, 0, east, y0, z1, east, y0, z0, east, y1, z0, east, y1, z1, u0, v1, u1, v0);
                        }
                    }
                });
    }

    /**
     * The outer class carries no subscriber annotation, so this nested class does the client-side
     * registration.
     */
    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(StorageBlocks.TANK_VALVE_ENTITY.get(), MultiTankRenderer::new);
        }

        private Registration() {}
    }
}
