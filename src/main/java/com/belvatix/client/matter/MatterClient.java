/*
 * Draws the Matter Manipulator's on-screen hint text and replaces the block outline with the box
 * its current mode will act on, while the manipulator is in the main hand. `held` gates every
 * path: the GUI layer registered in `onRegisterLayers` calls `render` for the text, and
 * `onOutline` answers the outline event. `onOutline` sizes its shape with `box`, which reads the
 * item's mode, stored corner and copied template bounds, and compares the longest side against
 * `MatterSettings.MAX_SIZE`.
 */
package com.belvatix.client.matter;

import com.belvatix.machine.MachineSettings;
import com.belvatix.matter.MatterManipulatorItem;
import com.belvatix.matter.MatterSettings;
import com.belvatix.matter.Template;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/**
 * Client-side help for the Matter Manipulator: the text under the crosshair,
 * and the outline of what its current mode will act on.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class MatterClient {

    /**
     * Outline colour for an area within the maximum size; `TOO_BIG` replaces it once the longest
     * side exceeds it. `LABEL` and `HINT` colour the two text lines drawn by `render`.
     */
    private static final int OUTLINE = 0xE060E0FF;
    private static final int TOO_BIG = 0xE0FF5050;
    private static final int LABEL = 0xFFB8F0FF;
    private static final int HINT = 0xFF90A8B0;

    private MatterClient() {
    }

    @SubscribeEvent
    static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // Stacking on the vanilla crosshair layer puts this text in the same pass as the
        // crosshair, just below it on screen.
        event.registerAbove(
                VanillaGuiLayers.CROSSHAIR,
                Identifier.fromNamespaceAndPath("belvatix", "matter_manipulator"),
                MatterClient::render);
    }

    /**
     * Only the main hand counts: with the manipulator in the off hand this returns null, and both
     * `render` and `onOutline` then draw nothing of their own.
     */
    private static @Nullable ItemStack held(@Nullable LocalPlayer player) {
        if (player == null) {
            return null;
        }
        ItemStack stack = player.getMainHandItem();
        return stack.getItem() instanceof MatterManipulatorItem ? stack : null;
    }

    /** The box the manipulator is about to act on, or null when pasting with nothing copied. */
    private static @Nullable AABB box(LocalPlayer player, ItemStack stack, BlockHitResult hit) {
        MatterManipulatorItem.Mode mode = MatterManipulatorItem.mode(stack);
        BlockPos looked = hit.getBlockPos();
        // In paste mode the box comes from the copied template's bounds rather than from stored
        // corners, so with nothing copied there is nothing to outline.
        if (mode == MatterManipulatorItem.Mode.PASTE) {
            Template copy = MatterManipulatorItem.templateBounds(stack);
            if (copy == null) {
                return null;
            }
            // Pasting lands against the face that was clicked, the copy turned
            // to face the player.
            BlockPos anchor = looked.relative(hit.getDirection());
            Rotation rotation = copy.rotationTo(player.getDirection());
            // Rotation can make the rotated min corner larger than the rotated max, so both are
            // reordered below. A 90° clockwise turn maps (x,y,z) to (-z,y,x): min (0,0,0) and max
            // (2,1,4) become (0,0,0) and (-4,1,2), giving offsets (-4,0,0) to (0,1,2).
            BlockPos a = copy.min().rotate(rotation);
            BlockPos b = copy.max().rotate(rotation);
            BlockPos lo = anchor.offset(BlockPos.min(a, b));
            BlockPos hi = anchor.offset(BlockPos.max(a, b));
            return new AABB(
                    Vec3.atLowerCornerOf(lo),
                    Vec3.atLowerCornerOf(hi).add(1, 1, 1));
        }
        // Before a first corner is stored, the box is the single looked-at block. After that it
        // spans both blocks inclusively: corner (0,0,0) and looked (2,5,-1) give (0,0,-1) to
        // (3,6,1), a 3×6×2 box.
        BlockPos corner = MatterManipulatorItem.corner(stack);
        if (corner == null) {
            return new AABB(looked);
        }
        return new AABB(
                Vec3.atLowerCornerOf(BlockPos.min(corner, looked)),
                Vec3.atLowerCornerOf(BlockPos.max(corner, looked)).add(1, 1, 1));
    }

    /** Outlines the area in the world, in a warning colour when it exceeds the maximum size. */
    @SubscribeEvent
    static void onOutline(ExtractBlockOutlineRenderStateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ItemStack stack = held(mc.player);
        // The event can concern a block other than the crosshair target; returning early leaves
        // the vanilla outline for it untouched.
        if (stack == null || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !event.getBlockPos().equals(hit.getBlockPos())) {
            return;
        }
        AABB box = box(mc.player, stack, hit);
        if (box == null) {
            return;
        }
        // Flag areas larger than the configured maximum size.
        BlockPos at = hit.getBlockPos();
        int max = MatterSettings.MAX_SIZE.get();
        // Uses the box's longest side in blocks: the 3×6×2 box above with a maximum of 5 is
        // flagged because 6 > 5.
        boolean tooBig = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize())) > max;
        // The shape is relative to the looked-at block; the renderer moves it
        // back into place relative to the camera.
        VoxelShape shape = Shapes.create(box.move(-at.getX(), -at.getY(), -at.getZ()));
        int color = tooBig ? TOO_BIG : OUTLINE;
        // Line width and every other value the renderer needs are read now, and the lambda
        // captures them.
        float width = mc.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;

        event.addCustomRenderer((renderState, collector, poseStack, levelState) -> {
            Vec3 camera = levelState.cameraRenderState.pos;
            poseStack.pushPose();
            // The shape was built relative to `at`, so moving the pose by `at` minus the camera
            // position places it correctly in camera-relative space.
            poseStack.translate(at.getX() - camera.x, at.getY() - camera.y, at.getZ() - camera.z);
            collector.submitShapeOutline(poseStack, shape, RenderTypes.linesTranslucent(), color, width, false);
            poseStack.popPose();
            return false;
        });
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the HUD is hidden or any screen is open.
        if (mc.gui.hud.isHidden()) {
            return;
        }
        ItemStack stack = held(mc.player);
        if (stack == null || mc.gui.screen() != null) {
            return;
        }

        MatterManipulatorItem.Mode mode = MatterManipulatorItem.mode(stack);
        int cx = graphics.guiWidth() / 2;
        // The label sits 10 pixels below the screen centre and the hint 10 pixels below the label,
        // each centred horizontally by subtracting half its text width.
        int y = graphics.guiHeight() / 2 + 10;

        Component label = Component.translatable(
                "gui.belvatix.matter_manipulator.label",
                Component.translatable(mode.langKey()));
        graphics.text(mc.font, label, cx - mc.font.width(label) / 2, y, LABEL, true);

        // This switch expression has no default, so a new `Mode` constant will not compile until
        // it gets a case here.
        Component hint = switch (mode) {
            case COPY -> Component.translatable(MatterManipulatorItem.corner(stack) == null
                    ? "gui.belvatix.matter_manipulator.first_corner"
                    : "gui.belvatix.matter_manipulator.second_corner");
            case PASTE -> MatterManipulatorItem.templateBounds(stack) == null
                    ? Component.translatable("gui.belvatix.matter_manipulator.no_copy")
                    : Component.translatable("gui.belvatix.matter_manipulator.paste",
                            MatterManipulatorItem.templateBlocks(stack));
            // Settings mode first requires a source block recorded on the stack; only then does it
            // prompt for corners like copy mode.
            case SETTINGS -> MachineSettings.sourceBlock(stack) == null
                    ? Component.translatable("gui.belvatix.matter_manipulator.no_settings")
                    : Component.translatable(MatterManipulatorItem.corner(stack) == null
                            ? "gui.belvatix.matter_manipulator.first_corner"
                            : "gui.belvatix.matter_manipulator.second_corner");
        };
        graphics.text(mc.font, hint, cx - mc.font.width(hint) / 2, y + 10, HINT, true);
    }
}
