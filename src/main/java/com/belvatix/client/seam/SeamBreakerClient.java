package com.belvatix.client.seam;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.belvatix.client.guide.CodexMapKey;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;
import com.belvatix.tool.SeamBreaker;
import com.belvatix.tool.SeamBreakerSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.jspecify.annotations.Nullable;

/**
 * Client side of the Seam Breaker: the hold key, scrolling through shapes, the block preview and
 * the label under the crosshair.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class SeamBreakerClient {

    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
        Identifier.fromNamespaceAndPath("belvatix", "belvatix"));

    /// Held to mine with the Seam Breaker. Unbound by default when ftbultimine is loaded.
    public static final KeyMapping KEY = new KeyMapping("key.belvatix.seam_breaker",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYBOARD,
        CodexMapKey.loaded("ftbultimine") ? InputConstants.UNKNOWN.getValue() : InputConstants.KEY_5,
        CATEGORY);

    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "seam_breaker_client", Scope.CLIENT).fileName("belvatix/seam_breaker.toml")
        .header("The Seam Breaker on this computer (how much it may take is the server's belvatix-seam-breaker.toml).")
        .section("seam_breaker_client", "Your Seam Breaker preferences.");

    public static final Setting<Boolean> PREVIEW = BUILDER.comment("Outline the blocks that would break while the key is held.")
        .bool("preview", true);

    public static final Setting<Boolean> TO_INVENTORY = BUILDER.comment("Put what the extra blocks drop straight into your inventory (what does not fit drops at the block you broke).")
        .bool("dropsToInventory", false);

    public static final Setting<SeamBreaker.Shape> SHAPE = BUILDER.comment("The shape last chosen (scroll while holding the key).")
        .choice("shape", SeamBreaker.Shape.CONNECTED);

    /**
     * Every setting must be added to BUILDER before this build and register.
     */
    public static final SettingsFile SETTINGS = Settings.register(BUILDER.endSection().build());

    /// How often, in game ticks, the preview is recomputed even when the look has not changed.
    private static final int RECOMPUTE_EVERY = 10;

    /// The fewest game ticks between recomputes while the look keeps changing.
    private static final int RECOMPUTE_AT_MOST = 2;

    private static final int OUTLINE = 0xE0FFC24A;
    private static final int LABEL = 0xFFFFE8B0;
    private static final int HINT = 0xFFA8A090;

    /// The last key state told to the server, so the packet goes out when it changes and not every tick.
    private static SeamBreaker.@Nullable KeyState sent;
    /**
     * Scrolling changes only this copy; it is saved to SHAPE when the key is released.
     */
    private static SeamBreaker.Shape shape = SHAPE.get();

    private static boolean held;
    private static boolean hinted;
    /// The look the preview was last computed for, and the game time it was computed at.
    private static @Nullable Look looked;
    private static long computedAt;

    /// The preview outline, relative to outlineAt, drawn together with that block's outline.
    private static @Nullable VoxelShape outline;
    private static @Nullable BlockPos outlineAt;

    private static int count;

    private SeamBreakerClient() {
    }

    /// Everything the preview depends on; a change in any of it means recomputing.
    private record Look(BlockPos pos, BlockState state, SeamBreaker.Shape shape, Direction facing, int slot, int cap) {
    }

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(KEY);
    }

    @SubscribeEvent
    static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Identifier.fromNamespaceAndPath("belvatix", "seam_breaker"), SeamBreakerClient::render);
    }

    /// A new connection has not been told the key state yet.
    @SubscribeEvent
    static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        sent = null;
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        var player = mc.player;

        // Outside a world nothing is held or previewed; sent is reset only when a new connection
        // logs in.
        if (player == null || mc.level == null || mc.getConnection() == null) {
            held = false;
            clearPreview();
            return;
        }

        // The key counts only with no screen open and while the server setting enables the tool.
        var nowHeld = KEY.isDown() && mc.gui.screen() == null && SeamBreakerSettings.ENABLED.get();
        // Saved once on release, not on every scroll notch.
        if (held && !nowHeld && SHAPE.get() != shape) {
            SHAPE.set(shape);
        }

        // The hint shows once per game run, since nothing resets hinted.
        if (nowHeld && !hinted) {
            hinted = true;
            mc.gui.hud.setOverlayMessage(Component.translatable("hint.belvatix.seam_breaker"), false);
        }

        held = nowHeld;

        // Record equality means an unchanged hold state, shape and drop choice send nothing.
        var state = new SeamBreaker.KeyState(held, shape.ordinal(), TO_INVENTORY.get());
        if (!state.equals(sent)) {
            SeamBreaker.KEY.sendToServer(state);
            sent = state;
        }

        if (!held || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            clearPreview();
            return;
        }

        var here = hit.getBlockPos();
        // The hotbar slot and the cap are included so switching tools or a changed cap forces a
        // recompute.
        var look = new Look(here, mc.level.getBlockState(here), shape,
            SeamBreaker.look(player), player.getInventory().getSelectedSlot(), SeamBreakerSettings.MAX_BLOCKS.get());

        /// Recompute at most every RECOMPUTE_AT_MOST ticks while the look keeps changing, and every
        /// RECOMPUTE_EVERY ticks regardless.
        var now = mc.level.getGameTime();
        var moved = !look.equals(looked);
        // With computedAt 100, a changed look recomputes at 102 and not at 101; an unchanged one
        // recomputes at 110.
        if ((moved && now - computedAt >= RECOMPUTE_AT_MOST) || now - computedAt >= RECOMPUTE_EVERY) {
            looked = look;
            computedAt = now;

            var blocks = SeamBreaker.plan(mc.level, here, look.state(), player, shape, look.cap());
            // An empty plan or a disabled preview leaves no outline, but outlineAt and count still
            // follow this look.
            outline = blocks.isEmpty() || !PREVIEW.get() ? null : outline(here, blocks);
            outlineAt = here;
            count = blocks.size();
        }
    }

    private static void clearPreview() {
        looked = null;
        outline = null;
        outlineAt = null;
        count = 0;
    }

    /// One shape covering the origin and every planned block, relative to the origin, so faces between neighbouring
    /// blocks are not outlined.
    private static VoxelShape outline(BlockPos origin, List<BlockPos> blocks) {
        // Starting at the origin keeps it inside the box even when the plan leaves it out.
        var min = origin;
        var max = origin;
        for (var pos : blocks) {
            min = new BlockPos(Math.min(min.getX(), pos.getX()), Math.min(min.getY(), pos.getY()), Math.min(min.getZ(), pos.getZ()));
            max = new BlockPos(Math.max(max.getX(), pos.getX()), Math.max(max.getY(), pos.getY()), Math.max(max.getZ(), pos.getZ()));
        }

        // Blocks spanning x 5..7 give sx = 3.
        var sx = max.getX() - min.getX() + 1;
        var sy = max.getY() - min.getY() + 1;
        var sz = max.getZ() - min.getZ() + 1;
        // One cell per block in the bounding box.
        var cells = new BitSetDiscreteVoxelShape(max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1);
        cells.fill(origin.getX() - min.getX(), origin.getY() - min.getY(), origin.getZ() - min.getZ());
        for (var pos : blocks) {
            cells.fill(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ());
        }

        /// The boxes come out in a unit cube; scale each axis back up to whole blocks.
        var outline = new CubeVoxelShape(cells);
        var shapes = new ArrayList<VoxelShape>();
        // With sx = 3, the second cell's minX of 1/3 becomes 1.
        for (var box : outline.toAabbs()) {
            shapes.add(Shapes.box(box.minX * sx, box.minY * sy, box.minZ * sz,
                box.maxX * sx, box.maxY * sy, box.maxZ * sz));
        }

        /// Shift from the bounding box's corner to coordinates relative to the origin.
        return Shapes.or(Shapes.empty(), shapes.toArray(new VoxelShape[0]))
            .move(min.getX() - origin.getX(), min.getY() - origin.getY(), min.getZ() - origin.getZ());
    }

    @SubscribeEvent
    static void onScroll(InputEvent.MouseScrollingEvent event) {
        var mc = Minecraft.getInstance();
        // Scrolling picks a shape only while the key is held with no screen open; a zero delta is
        // ignored.
        if (mc.player == null || mc.gui.screen() != null || !KEY.isDown() || event.getScrollDeltaY() == 0) {
            return;
        }

        // Wheel down selects the next shape and wheel up the previous one.
        shape = SeamBreaker.Shape.of(shape.ordinal() + (event.getScrollDeltaY() < 0 ? 1 : -1));
        // Clearing looked marks the look as moved.
        looked = null;
        /// Far in the past, so the next tick recomputes, without overflowing the subtraction there.
        computedAt = Long.MIN_VALUE / 2;
        // Cancelled so the wheel does not also change the hotbar slot.
        event.setCanceled(true);
    }

    /// Draws the preview along with the outline of the block it was computed for.
    @SubscribeEvent
    static void onOutline(ExtractBlockOutlineRenderStateEvent event) {
        // Locals, so the renderer keeps this frame's shape even if a later tick replaces the
        // fields.
        var shape = outline;
        var at = outlineAt;
        // The preview is attached only to the block it was computed for, and only while the key is
        // held.
        if (shape == null || at == null || !held || !event.getBlockPos().equals(at)) {
            return;
        }

        var width = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;

        event.addCustomRenderer((BlockOutlineRenderState blockOutline, SubmitNodeCollector nodes, PoseStack pose, LevelRenderState level) -> {
            var camera = level.cameraRenderState.pos;
            pose.pushPose();
            // Positions are relative to the camera, so the outline is moved to its block from
            // there.
            pose.translate(at.getX() - camera.x, at.getY() - camera.y, at.getZ() - camera.z);
            nodes.submitShapeOutline(pose, shape, RenderTypes.linesTranslucent(), OUTLINE, width, false);
            pose.popPose();
            return false;
        });
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        var mc = Minecraft.getInstance();
        // A hidden HUD hides the label as well.
        if (mc.gui.hud.isHidden()) {
            return;
        }

        /// The chosen shape and how many blocks it would break, under the crosshair.
        if (held && mc.player != null) {
            var midX = graphics.guiWidth() / 2;
            var y = graphics.guiHeight() / 2 + 10;

            var label = Component.translatable("gui.belvatix.seam_breaker.label", Component.translatable(shape.langKey()), count);
            graphics.text(mc.font, label, midX - mc.font.width(label) / 2, y, LABEL, true);

            var hint = Component.translatable("gui.belvatix.seam_breaker.scroll");
            graphics.text(mc.font, hint, midX - mc.font.width(hint) / 2, y + 10, HINT, true);
        }
    }
}
