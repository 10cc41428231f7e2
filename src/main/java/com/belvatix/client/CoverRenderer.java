/*
 * For machine block entities with covers, extractRenderState builds one Face per cover entry,
 * holding a shared plate render state, the light at the neighbouring block, wrapped text for
 * screen covers and a model for facade covers. Any other block entity, or a machine without a
 * level or covers, yields no faces. submit turns the pose toward each face in turn and draws
 * either the facade slab or the plate, then up to four lines of text. Plate states are shared
 * statically by cover type and dropped when the model set changes; wrapped text is held in a
 * per-renderer LRU map.
 */
package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.LowDetail;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.CoverType;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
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
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws each machine cover on its face: cover plates as item models, facades as flattened
 * block models, and wrapped display text for screen covers when the camera is near. */
public class CoverRenderer implements BlockEntityRenderer<BlockEntity, CoverRenderer.State> {
    /**
     * Wrap width passed to font.split; wrapping happens in these font units before the
     * SCREEN_SCALE transform.
     */
    private static final int SCREEN_WIDTH = 90;
    private static final float SCREEN_SCALE = 0.0077777775F;
    /**
     * Lines past this count are wrapped and cached but never drawn.
     */
    private static final int SCREEN_LINES = 4;
    /**
     * In blocks, compared as a square, so the limit is a squared distance of 144.
     */
    private static final int SCREEN_TEXT_DISTANCE = 12;

    private final ItemModelResolver itemModelResolver;
    private final Font font;

    public static class State extends BlockEntityRenderState {
        final List<Face> faces = new ArrayList<>();
    }

    /** One face's plate, its screen text (already wrapped, empty when none) and the light of
     * the block adjacent to that face. */
    record Face(Direction direction, ItemStackRenderState item, int light,
                List<FormattedCharSequence> text, FacadeModels.@Nullable Model facade) {}

    /**
     * Filled lazily with one stack per cover type and never cleared.
     */
    private static final Map<CoverType, ItemStack> COVER_ITEMS = new EnumMap<>(CoverType.class);

    private static final int WRAPPED_MAX = 256;
    // LRU cache of wrapped screen text, bounded to WRAPPED_MAX entries.
    private final Map<Component, List<FormattedCharSequence>> wrapped =
            new LinkedHashMap<Component, List<FormattedCharSequence>>(64, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<Component, List<FormattedCharSequence>> eldest) {
                    return size() > WRAPPED_MAX;
                }
            };
    public CoverRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
        this.font = context.font();
    }

    @Override
    public int getViewDistance() {
        return LowDetail.viewDistance();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BlockEntity blockEntity, State state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // The State is reused between frames, so stale faces must be cleared before the early
        // returns.
        state.faces.clear();
        if (!(blockEntity instanceof MachineBlockEntity machine) || machine.getLevel() == null || !machine.hasCovers()) {
            return;
        }
        // For example, a camera 11 blocks from the block centre gives 121, under 144, so screen
        // text is wrapped.
        boolean textNear = !LowDetail.on()
                && cameraPosition.distanceToSqr(Vec3.atCenterOf(machine.getBlockPos()))
                        < SCREEN_TEXT_DISTANCE * SCREEN_TEXT_DISTANCE;
        for (var entry : machine.covers().entrySet()) {
            ItemStackRenderState item = plate(entry.getValue().type, machine);
            // Light is sampled at the block next to the cover's face, so a plate is lit like the
            // space it faces.
            int light = LightCoordsUtil.getLightCoords(machine.getLevel(), machine.getBlockPos().relative(entry.getKey()));
            List<FormattedCharSequence> text = entry.getValue().type == CoverType.SCREEN && textNear
                    ? wrapped.computeIfAbsent(entry.getValue().display,
                    line -> font.split(line, SCREEN_WIDTH)) : List.of();
            // A facade cover without a block state gets no facade model and so falls back to its
            // plate.
            BlockState facade = entry.getValue().type == CoverType.FACADE ? entry.getValue().facade : null;
            state.faces.add(new Face(entry.getKey(), item, light, text,
                    facade == null ? null : FacadeModels.of(facade)));
        }
    }

    // One item render state per cover type, shared by all machines.
    private static final Map<CoverType, ItemStackRenderState> plates = new EnumMap<>(CoverType.class);
    /**
     * Holds the model set the plates were resolved against; it is compared by reference only.
     */
    private static Object platesFor;

    private ItemStackRenderState plate(CoverType type, MachineBlockEntity machine) {
        // A resource reload replaces the model set; drop plates resolved against the old one.
        var models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        if (models != platesFor) {
            plates.clear();
            platesFor = models;
        }
        // A plate is resolved with the level of whichever machine first needs that cover type and
        // is then shared by all machines.
        return plates.computeIfAbsent(type, t -> {
            ItemStackRenderState item = new ItemStackRenderState();
            ItemStack coverItem = COVER_ITEMS.computeIfAbsent(t,
                    k -> new ItemStack(ModItems.COVERS.get(k).get()));
            itemModelResolver.updateForTopItem(item, coverItem, ItemDisplayContext.NONE,
                    machine.getLevel(), null, 0);
            return item;
        });
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        for (Face face : state.faces) {
            poseStack.pushPose();
            poseStack.translate(0.5f, 0.5f, 0.5f);
            // NORTH takes the default branch with no rotation; each other case turns the
            // north-facing drawing about the block centre onto its own face.
            switch (face.direction()) {
                case EAST -> poseStack.rotateDegrees(Axis.YP, -90f);
                case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180f);
                case WEST -> poseStack.rotateDegrees(Axis.YP, 90f);
                case UP -> poseStack.rotateDegrees(Axis.XP, 90f);
                case DOWN -> poseStack.rotateDegrees(Axis.XP, -90f);
                default -> { }
            }
            if (face.facade() != null) {
                // Flatten the facade model into a thin slab just outside the face.
                poseStack.pushPose();
                // Moves back from the block centre to the model's corner origin and pushes it
                // toward the outside of the north face; the 1/16 z scale then squashes a
                // full-depth model to 0.0625 deep.
                poseStack.translate(-0.5f, -0.5f, -0.56375f);
                poseStack.scale(1f, 1f, 1f / 16f);
                FacadeModels.submit(poseStack, collector, face.facade(), face.light());
                poseStack.popPose();
            } else {
                // Only faces without a facade draw the plate item, at the block centre under the
                // face's rotation.
                face.item().submit(poseStack, collector, face.light(), OverlayTexture.NO_OVERLAY, 0);
            }
            if (!face.text().isEmpty()) {
                // Move in front of the plate and turn the text to face outward.
                poseStack.translate(0f, 0f, -0.575f);
                poseStack.rotateDegrees(Axis.YP, 180f);
                poseStack.scale(SCREEN_SCALE, -SCREEN_SCALE, SCREEN_SCALE); // flip Y for text
                // For example, six wrapped lines are cut to four.
                int lines = Math.min(face.text().size(), SCREEN_LINES);
                for (int i = 0; i < lines; i++) {
                    FormattedCharSequence line = face.text().get(i);
                    // Centred lines, drawn full-bright.
                    collector.submitText(poseStack, -font.width(line) / 2f,
                            (i - lines / 2f) * 10f + 1f, line, false, Font.DisplayMode.POLYGON_OFFSET,
                            15728880, 0xFF7CFF9C, 0, 0);
                }
            }
            // Undoes the per-face rotation along with any text translate and scale before the next
            // face.
            poseStack.popPose();
        }
    }
}
