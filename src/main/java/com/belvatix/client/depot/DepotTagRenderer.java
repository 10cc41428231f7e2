package com.belvatix.client.depot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.LowDetail;
import com.belvatix.cover.CoverType;
import com.belvatix.depot.DepotChunkTags;
import com.belvatix.depot.DepotTags;
import com.belvatix.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/** Draws the placed depot tag plates in the world.
 *
 *  The tags themselves are chunk data; this only renders them.
 *
 *  Each plate is laid out once into an ItemStackRenderState, cached per cover type, and
 *  submitted from the cache every frame. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class DepotTagRenderer {

    /** How far out a plate is still visible. */
    public static final int RANGE = 16;

    private static final Map<CoverType, ItemStackRenderState> PLATES =
        new EnumMap<>(CoverType.class);
    /** Model set the cache was built against - a resource reload swaps it and every state dies. */
    private static Object platesFor;
    private static ItemModelResolver resolver;

    private DepotTagRenderer() {}

    @SubscribeEvent
    static void onSubmit(SubmitCustomGeometryEvent event) {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        if (level == null || LowDetail.on()) return;

        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        // Floor before the shift so negative coordinates land in the right chunk: x = -0.5 floors
        // to -1, and -1 >> 4 is chunk -1, where a plain int cast would give 0 and chunk 0.
        int pcx = (int) Math.floor(cam.x) >> 4;
        int pcz = (int) Math.floor(cam.z) >> 4;
        var pose = event.getPoseStack();
        var cursor = new BlockPos.MutableBlockPos();

        // A 3x3 chunk ring around the camera covers every plate within RANGE only while RANGE is
        // at most 16, the width of one chunk.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // NEVER generate - we are drawing around the player, not exploring ahead of them.
            if (!(level.getChunkSource().getChunk(pcx + dx, pcz + dz,
                    ChunkStatus.FULL, false) instanceof LevelChunk chunk)) continue;
            // Checked before getData so drawing never attaches empty tag data to chunks that have
            // none.
            if (!chunk.hasData(DepotTags.CHUNK_TAGS.get())) continue;

            for (DepotChunkTags.Placed placed : chunk.getData(DepotTags.CHUNK_TAGS.get()).placed()) {
                double px = placed.pos().getX() + 0.5 - cam.x;
                double py = placed.pos().getY() + 0.5 - cam.y;
                double pz = placed.pos().getZ() + 0.5 - cam.z;
                // Squared distance against RANGE squared (256) avoids a square root; offsets are
                // to the block centre, camera-relative.
                if (px * px + py * py + pz * pz > RANGE * RANGE) continue;

                var plate = plate(mc, level, placed.tag().type());
                // Light comes from the block the plate faces, not from the block it is mounted on.
                int light = LightCoordsUtil.getLightCoords(level,
                    cursor.setWithOffset(placed.pos(), placed.face()));

                // Push and pop keep each plate's translation and rotation from leaking into the
                // next plate.
                pose.pushPose();
                pose.translate(px, py, pz);
                // Turn the plate to the face it was placed on.
                switch (placed.face()) {
                    case EAST  -> pose.rotateDegrees(Axis.YP, -90f);
                    case WEST  -> pose.rotateDegrees(Axis.YP, 90f);
                    case SOUTH -> pose.rotateDegrees(Axis.YP, 180f);
                    case UP    -> pose.rotateDegrees(Axis.XP, 90f);
                    case DOWN  -> pose.rotateDegrees(Axis.XP, -90f);
                    default    -> {}           // NORTH is the model's own plane
                }
                plate.submit(pose, event.getSubmitNodeCollector(), light,
                    OverlayTexture.NO_OVERLAY, 0);
                pose.popPose();
            }
        }
    }

    /** The cached render state for a material's plate, rebuilt only when the models reload. */
    private static ItemStackRenderState plate(Minecraft mc, ClientLevel level, CoverType type) {
        Object set = mc.getModelManager().getBlockStateModelSet();
        // Identity comparison: a reload replaces the model set object, so any new reference means
        // every cached state points at old models.
        if (set != platesFor) {
            // Clear before rebuilding the resolver, or stale states would survive next to new
            // ones.
            PLATES.clear();
            // One resolver per reload.
            platesFor = set;
            resolver = new ItemModelResolver(mc.getModelManager());
        }
        // Each cover type is laid out once per model set, then reused every frame.
        return PLATES.computeIfAbsent(type, t -> {
            var state = new ItemStackRenderState();
            resolver.updateForTopItem(state, new ItemStack(ModItems.COVERS.get(t).get()),
                ItemDisplayContext.NONE, level, null, 0);
            return state;
        });
    }
}
