package com.belvatix.client.guide;

import com.belvatix.material.OreVein;
import com.belvatix.prospect.ProspectLog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The guide book's map page.
 *
 * <p>Draws the terrain from {@link MapTiles} with prospecting marks, waypoints, the last death,
 * nearby mobs and the player on top.
 */
final class GuideMap {
    /**
     * The viewport area available to the book page.
     */
    static final int W = 300, H = 164;
    /**
     * Parchment behind the tiles and ink used for the marker pen.
     */
    private static final int PARCHMENT = 0xFFD9C9A3, INK = 0xFF2B2118, MARKER = 0xFFC02818;

    /**
     * Which slice of the world the map shows.
     */
    enum View {
        /**
         * {@link #SURFACE} in the open, {@link #CAVES} below ground.
         */
        AUTO,
        /**
         * The terrain seen from above.
         */
        SURFACE,
        /**
         * The level the player stands on.
         */
        CAVES
    }

    /**
     * The most mob icons drawn in one frame.
     */
    private static final int MAX_ICONS = 200;
    // How far, in blocks, the view may be panned away from the player.
    private static final double MAX_OFFSET = 100_000.0;

    /**
     * Initialised from the static target, so a reopened map starts at the last chosen zoom instead
     * of gliding there from zero. zoomTarget is shared by every instance.
     */
    private double zoom = zoomTarget;
    private static double zoomTarget = 0.0;
    private long lastFrame;
    private View view = View.AUTO;

    /**
     * Where the viewport centre is, in blocks offset from the player.
     *
     * <p>{@code centre = player + offset}, which keeps the player tracking while panning and makes
     * "recentre" a single assignment to zero.
     */
    private double offsetX, offsetZ;
    /**
     * The world position that is centred.
     */
    private double centreX, centreZ;
    /**
     * The cursor's offset from the viewport centre when zooming began.
     */
    private double anchorX, anchorY;
    /**
     * The top-left corner of the viewport as last drawn.
     */
    private int originX, originY;

    private boolean dragging;

    /**
     * @return pixels per block at the current zoom.
     */
    double pixelsPerBlock() {
        return MapMath.pixelsPerBlock(zoom);
    }

    /**
     * @return the target zoom as a readable scale.
     */
    Component zoomLabel() {
        // Uses the target zoom, so the label shows the destination while the view is still
        // gliding. A scale of 0.25 reads as 1 to 4.
        double scale = MapMath.pixelsPerBlock(zoomTarget);
        return scale >= 1
                ? Component.translatable("gui.belvatix.map.zoom_in", (int) Math.round(scale))
                : Component.translatable("gui.belvatix.map.zoom_out", (int) Math.round(1 / scale));
    }

    View view() {
        return view;
    }

    void cycleView() {
        // Cycles AUTO, SURFACE, CAVES and back, following declaration order.
        view = View.values()[(view.ordinal() + 1) % View.values().length];
    }

    void scroll(double amount) {
        scroll(amount, Double.NaN, Double.NaN);
    }

    /**
     * Steps the zoom target one step and anchors the zoom at the cursor.
     *
     * <p>The viewport glides toward that target over the following frames ({@link MapMath#approach})
     * rather than jumping, and the block under the anchor is kept in place while it glides.
     *
     * @param amount the wheel delta.
     * @param mx     cursor x in screen space.
     * @param my     cursor y in screen space.
     */
    void scroll(double amount, double mx, double my) {
        if (amount == 0) {
            return;
        }
        // Only the sign of the wheel delta is used. A large delta still moves one zoom step.
        int steps = amount > 0 ? 1 : -1;
        zoomTarget = MapMath.stepZoom(zoomTarget, steps);
        boolean inside = contains(mx, my);
        // A NaN cursor from scroll(amount) fails every comparison in contains(), so the anchor
        // falls back to 0 and the zoom pivots on the viewport centre. A cursor outside the
        // viewport does the same.
        anchorX = inside ? mx - (originX + W / 2.0) : 0;
        anchorY = inside ? my - (originY + H / 2.0) : 0;
    }

    void startDrag() {
        dragging = true;
    }

    boolean dragging() {
        return dragging;
    }

    void stopDrag() {
        dragging = false;
    }

    /**
     * Moves the viewport by a screen-space delta.
     *
     * @param dx the drag delta in screen pixels.
     * @param dy the drag delta in screen pixels.
     */
    void drag(double dx, double dy) {
        double scale = pixelsPerBlock();
        // Pixels are divided by the scale to get blocks. At 2 px per block, a 10 px drag right
        // moves the offset 5 blocks west, so the map follows the cursor.
        offsetX = Math.clamp(offsetX - dx / scale, -MAX_OFFSET, MAX_OFFSET);
        offsetZ = Math.clamp(offsetZ - dy / scale, -MAX_OFFSET, MAX_OFFSET);
    }

    /**
     * @return {@code true} if the view is off the player and recentring is worth offering.
     */
    boolean panned() {
        // Half a block, so drift below one block does not offer recentring.
        return Math.abs(offsetX) >= 0.5 || Math.abs(offsetZ) >= 0.5;
    }

    void recentre() {
        offsetX = 0;
        offsetZ = 0;
    }

    /**
     * @return {@code true} if cave-style rendering should be used: ceilings exist, {@link View#CAVES}
     * is selected, or the player is roofed in an {@link View#AUTO} view.
     */
    boolean caves() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel world = mc.level;
        LocalPlayer player = mc.player;
        if (world == null || player == null) {
            return false;
        }
        // Dimensions with a ceiling always use cave rendering, whatever view is selected.
        if (world.dimensionType().hasCeiling()) {
            return true;
        }
        return switch (view) {
            case SURFACE -> false;
            case CAVES -> true;
            case AUTO -> {
                // Open sky above the head settles AUTO as surface without the roof scan.
                if (world.canSeeSky(player.blockPosition().above())) {
                    yield false;
                }
                int head = player.getBlockY() + 1;
                int sky = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.getBlockX(),
                        player.getBlockZ());
                yield MapColumns.roofed(world, player.getBlockX(), head, player.getBlockZ(), sky,
                        new BlockPos.MutableBlockPos());
            }
        };
    }

    /** The current dimension id — the namespace marks are logged under. */
    String dimensionId() {
        ClientLevel world = Minecraft.getInstance().level;
        // With no world the id is empty, and marks and waypoints are looked up under that.
        return world == null ? "" : world.dimension().identifier().toString();
    }

    private int screenX(double wx) {
        // Math.floor instead of a cast, so negative coordinates round the same way as positive
        // ones. -0.5 maps to -1, not 0.
        return (int) Math.floor(MapMath.toScreen(wx, centreX, originX + W / 2.0, pixelsPerBlock()));
    }

    private int screenY(double wz) {
        return (int) Math.floor(MapMath.toScreen(wz, centreZ, originY + H / 2.0, pixelsPerBlock()));
    }

    boolean contains(double mx, double my) {
        return mx >= originX && mx < originX + W && my >= originY && my < originY + H;
    }

    /**
     * @return the world {@code [x, z]} of a screen position.
     */
    int[] columnAt(double mx, double my) {
        double scale = pixelsPerBlock();
        return new int[]{
                (int) Math.floor(MapMath.toWorld(mx, centreX, originX + W / 2.0, scale)),
                (int) Math.floor(MapMath.toWorld(my, centreZ, originY + H / 2.0, scale))
        };
    }

    /**
     * @return the standing level at a column: the surface, or in the cave view the floor below the
     * player's head height.
     */
    int standingY(int x, int z) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel world = mc.level;
        if (world == null || mc.player == null) {
            return 0;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The arithmetic shift floors negatives, so x = -1 gives chunk -1. In an unloaded chunk
        // the player's own Y stands in.
        if (!MapTiles.loaded(world, x >> 4, z >> 4)) {
            return mc.player.getBlockY();
        }
        if (caves()) {
            // The floor search starts at head height, one block above the feet.
            int floor = MapColumns.floorBelow(world, world.getMinY(), world.getMaxY(), x, z,
                    mc.player.getBlockY() + 1, pos);
            // MIN_VALUE means no floor was found. Otherwise the standing level is the block above
            // the floor.
            return floor == Integer.MIN_VALUE ? mc.player.getBlockY() : floor + 1;
        }
        return world.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    /**
     * @return the waypoint under the cursor, or {@code null}.
     */
    Waypoints.@Nullable Waypoint waypointAt(double mx, double my) {
        if (!SHOWN.contains(Layer.WAYPOINTS)) {
            return null;
        }
        for (Waypoints.Waypoint waypoint : Waypoints.in(dimensionId())) {
            // Hit-tests the clamped position with the same 4 px radius draw() uses. Edge-pinned
            // waypoints stay clickable.
            if (Math.abs(mx - waypointX(waypoint)) <= 4 && Math.abs(my - waypointY(waypoint)) <= 4) {
                return waypoint;
            }
        }
        return null;
    }

    private int waypointX(Waypoints.Waypoint waypoint) {
        // Clamps to 3 px inside the left edge and 4 px inside the right, matching the half-open
        // viewport.
        return Math.clamp(screenX(waypoint.x() + 0.5), originX + 3, originX + W - 4);
    }

    private int waypointY(Waypoints.Waypoint waypoint) {
        return Math.clamp(screenY(waypoint.z() + 0.5), originY + 3, originY + H - 4);
    }

    /**
     * Draws the page, with a tooltip for whatever is under the cursor.
     *
     * @param graphics    the graphics output.
     * @param font        the font used for markers and coordinates.
     * @param x           the viewport's left edge.
     * @param y           the viewport's top edge.
     * @param mouseX      cursor x in screen space.
     * @param mouseY      cursor y in screen space.
     * @param partialTick the partial tick for interpolating positions.
     */
    void draw(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel world = mc.level;
        if (player == null || world == null) {
            return;
        }
        originX = x;
        originY = y;
        double cx = x + W / 2.0, cy = y + H / 2.0;
        long now = System.nanoTime();
        // The first frame gets a full second of glide. Later frames are capped at 0.25 s so a
        // stall or a reopened screen does not make the zoom jump.
        double deltaSeconds = lastFrame == 0 ? 1 : Math.min(0.25, (now - lastFrame) / 1_000_000_000.0);
        lastFrame = now;
        Vec3 me = player.getPosition(partialTick);
        // Keep the block under the zoom anchor in place while the zoom glides.
        double gestureScale = pixelsPerBlock();
        zoom = MapMath.approach(zoom, zoomTarget, deltaSeconds);
        double scale = pixelsPerBlock();
        if (scale != gestureScale) {
            // The anchor is measured from the viewport centre, so cx + anchorX is the cursor's
            // screen x. The result is turned back into an offset from the player and clamped like
            // a drag.
            offsetX = Math.clamp(MapMath.anchoredCentre(me.x + offsetX, cx + anchorX, cx, gestureScale, scale) - me.x,
                    -MAX_OFFSET, MAX_OFFSET);
            offsetZ = Math.clamp(MapMath.anchoredCentre(me.z + offsetZ, cy + anchorY, cy, gestureScale, scale) - me.z,
                    -MAX_OFFSET, MAX_OFFSET);
        }
        centreX = me.x + offsetX;
        centreZ = me.z + offsetZ;
        boolean caves = caves();

        // The viewport's edges are converted to world blocks and then to chunk coordinates, so
        // tiles cover exactly the visible range.
        int minChunkX = (int) Math.floor(MapMath.toWorld(x, centreX, cx, scale)) >> 4;
        int maxChunkX = (int) Math.floor(MapMath.toWorld(x + W, centreX, cx, scale)) >> 4;
        int minChunkZ = (int) Math.floor(MapMath.toWorld(y, centreZ, cy, scale)) >> 4;
        int maxChunkZ = (int) Math.floor(MapMath.toWorld(y + H, centreZ, cy, scale)) >> 4;
        MapTiles.update(world, player.getBlockX() >> 4, player.getBlockZ() >> 4, caves,
                player.getBlockY() + 1, minChunkX, minChunkZ, maxChunkX, maxChunkZ, scale >= 0.5);

        // A 2 px ink border drawn under the parchment.
        graphics.fill(x - 2, y - 2, x + W + 2, y + H + 2, INK);
        graphics.fill(x, y, x + W, y + H, PARCHMENT);
        MapTiles.render(graphics, caves, x, y, W, H, centreX, centreZ, scale);

        Component hovered = null;
        for (ProspectLog.Mark mark : ProspectMarks.in(dimensionId())) {
            if (!SHOWN.contains(layerOf(mark.kind()))) {
                continue;
            }
            int sx = screenX(mark.x() + 0.5), sy = screenY(mark.z() + 0.5);
            // A 3 px margin keeps the whole icon, which reaches 3 to 4 px from its centre, inside
            // the viewport.
            if (sx < x + 3 || sx >= x + W - 3 || sy < y + 3 || sy >= y + H - 3) {
                continue;
            }
            // In the cave view, marks more than 16 blocks above or below the player are dimmed.
            // Bedrock marks are never dimmed.
            boolean afterglow = caves && mark.kind() != ProspectLog.Kind.BEDROCK
                    && Math.abs(mark.y() - player.getBlockY()) > 16;
            int shade = mark.workedOut() ? WORKED_OUT : markColour(mark);
            if (afterglow) {
                shade = dim(shade);
            }
            markIcon(graphics, mark.kind(), sx, sy, shade);
            if (Math.abs(mouseX - sx) <= 3 && Math.abs(mouseY - sy) <= 3) {
                // Later layers overwrite hovered, so tooltip priority follows draw order. Death
                // beats waypoints, waypoints beat mobs, mobs beat prospect marks, and anything
                // beats the coordinate fallback.
                hovered = markLabel(mark);
            }
        }

        // Entities are read live each frame so their markers follow them.
        int livingIcons = 0;
        for (Entity entity : SHOWN.contains(Layer.MOBS) ? world.entitiesForRendering() : List.<Entity>of()) {
            if (entity == player || !(entity instanceof LivingEntity) || !entity.isAlive()
                    || hidden(entity, player) || livingIcons >= MAX_ICONS) {
                continue;
            }
            // In the cave view, mobs more than 12 blocks above or below the player are not shown.
            if (caves && Math.abs(entity.getY() - player.getY()) > 12) {
                continue;
            }
            Vec3 at = entity.getPosition(partialTick);
            int ex = screenX(at.x), ey = screenY(at.z);
            if (ex < x + 4 || ex >= x + W - 4 || ey < y + 4 || ey >= y + H - 4) {
                continue;
            }
            livingIcons++;

            // Mobs are drawn as their own spawn egg, scaled down to a small icon.
            ItemStack icon = egg(entity);
            if (icon.isEmpty()) {
                // No egg for this type (a player, most obviously) — fall back to a plain dot rather
                // than an empty stack.
                int dot = entity instanceof Player ? 0xFFFFFFFF
                        : entity instanceof Enemy ? 0xFFD03020 : 0xFF40A040;
                graphics.fill(ex - 2, ey - 2, ex + 2, ey + 2, INK);
                graphics.fill(ex - 1, ey - 1, ex + 1, ey + 1, dot);
            } else {
                graphics.pose().pushMatrix();
                // The item is drawn at 16 px and scaled by 0.375 to 6 px. Translating by -3 first
                // centres that 6 px icon on the entity.
                graphics.pose().translate(ex - 3, ey - 3);
                graphics.pose().scale(0.375f, 0.375f);
                graphics.item(icon, 0, 0);
                graphics.pose().popMatrix();
            }
            if (Math.abs(mouseX - ex) <= 3 && Math.abs(mouseY - ey) <= 3) {
                int metres = Math.round(entity.distanceTo(player));
                hovered = Component.translatable("gui.belvatix.map.mob", entity.getName(), metres);
            }
        }

        // Waypoints stay visible, clamped to the viewport edge when they lie outside it.
        Waypoints.Waypoint tracked = Waypoints.tracked();
        for (Waypoints.Waypoint waypoint : SHOWN.contains(Layer.WAYPOINTS)
                ? Waypoints.in(dimensionId()) : List.<Waypoints.Waypoint>of()) {
            int sx = screenX(waypoint.x() + 0.5);
            int sy = screenY(waypoint.z() + 0.5);
            boolean atEdge = sx < x + 3 || sx >= x + W - 3 || sy < y + 3 || sy >= y + H - 3;
            int px = waypointX(waypoint), py = waypointY(waypoint);
            // Only judged in a loaded chunk and outside the cave view. A waypoint counts as below
            // the surface when it is more than 3 blocks under the WORLD_SURFACE height.
            boolean belowSurface = !caves && MapTiles.loaded(world, waypoint.x() >> 4, waypoint.z() >> 4)
                    && waypoint.y() < world.getHeight(Heightmap.Types.WORLD_SURFACE, waypoint.x(), waypoint.z()) - 3;
            boolean otherLevel = caves && Math.abs(waypoint.y() - player.getBlockY()) > 12;
            int colour = otherLevel ? dim(waypoint.colour()) : waypoint.colour();
            // Markers clamped to the edge are drawn one pixel smaller.
            int arm = atEdge ? 2 : 3;
            if (waypoint == tracked) {
                diamond(graphics, px, py, arm + 2, 0xFFF0E060, false);
            }
            diamond(graphics, px, py, arm + 1, INK, false);
            diamond(graphics, px, py, arm, colour, false);
            // Punches an ink centre. At the edge arm - 2 is 0, which leaves a single ink pixel.
            if (belowSurface || otherLevel) {
                diamond(graphics, px, py, arm - 2, INK, false);
            }
            if (Math.abs(mouseX - px) <= 4 && Math.abs(mouseY - py) <= 4) {
                int dy = waypoint.y() - player.getBlockY();
                Component level = dy == 0 ? Component.translatable("gui.belvatix.map.level_with")
                        : Component.translatable(dy > 0 ? "gui.belvatix.map.above" : "gui.belvatix.map.below",
                        Math.abs(dy));
                int metres = (int) Math.round(Math.sqrt(player.distanceToSqr(
                        waypoint.x() + 0.5, waypoint.y(), waypoint.z() + 0.5)));
                hovered = belowSurface
                        ? Component.translatable("gui.belvatix.map.waypoint_underground", waypoint.name(),
                        waypoint.y(), level, metres)
                        : Component.translatable("gui.belvatix.map.waypoint", waypoint.name(),
                        waypoint.y(), level, metres);
            }
        }

        // The last death, only when it happened in this dimension.
        Optional<GlobalPos> death = player.getLastDeathLocation()
                .filter(pos -> pos.dimension().equals(world.dimension()));
        if (death.isPresent() && SHOWN.contains(Layer.DEATH)) {
            BlockPos at = death.get().pos();
            int sx = screenX(at.getX() + 0.5), sy = screenY(at.getZ() + 0.5);
            if (sx >= x + 3 && sx < x + W - 3 && sy >= y + 3 && sy < y + H - 3) {
                deathCross(graphics, sx, sy);
                if (Math.abs(mouseX - sx) <= 3 && Math.abs(mouseY - sy) <= 3) {
                    int metres = (int) Math.round(Math.sqrt(player.distanceToSqr(at.getX() + 0.5, at.getY(), at.getZ() + 0.5)));
                    hovered = Component.translatable("gui.belvatix.map.death", at.getX(), at.getY(),
                            at.getZ(), metres);
                }
            }
        }

        // The player: a plain arrow drawn as dots, pointing the way the camera faces. Drawn after
        // the markers so nothing covers it. Yaw 0 is south, which on a north-up map points the
        // arrow down.
        double rad = Math.toRadians(player.getYRot());
        // Yaw 0 gives (0, 1), pointing down (south). Yaw 90 gives (-1, 0), pointing left (west).
        double rx = -Math.sin(rad), ry = Math.cos(rad);
        int px = screenX(me.x), py = screenY(me.z);
        // Off-view, a smaller square without the arrow is pinned to the nearest edge.
        if (px < x + 3 || px >= x + W - 3 || py < y + 3 || py >= y + H - 3) {
            // The player can leave the viewport when dragging far from the default centre. Keep a
            // marker at the edge so the player's direction from the view stays visible.
            px = Math.clamp(px, x + 3, x + W - 4);
            py = Math.clamp(py, y + 3, y + H - 4);
            graphics.fill(px - 2, py - 2, px + 3, py + 3, INK);
            graphics.fill(px - 1, py - 1, px + 2, py + 2, MARKER);
        } else {
            graphics.fill(px - 3, py - 3, px + 4, py + 4, INK);
            graphics.fill(px - 2, py - 2, px + 3, py + 3, MARKER);
            graphics.fill(px - 1, py - 1, px + 2, py + 2, 0xFFF0C0A0);
            // The arrow is five dots at 3 to 7 px from the centre, clear of the 7 px body, with an
            // ink tip.
            for (int i = 3; i <= 7; i++) {
                int ax = px + (int) Math.round(rx * i), ay = py + (int) Math.round(ry * i);
                graphics.fill(ax, ay, ax + 1, ay + 1, i == 7 ? INK : MARKER);
            }
        }

        graphics.text(font, Component.translatable("gui.belvatix.map.north"), x + W / 2 - 2, y + 2, INK, false);
        drawScaleBar(graphics, font, x + W - 6, y + H - 5, scale);

        // No tooltip while dragging. With nothing under the cursor, the block coordinates are
        // shown.
        if (contains(mouseX, mouseY) && !dragging) {
            if (hovered == null) {
                int[] column = columnAt(mouseX, mouseY);
                hovered = Component.translatable("gui.belvatix.map.coords", column[0], column[1]);
            }
            graphics.setTooltipForNextFrame(font, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws a scale bar labelled with its length in blocks, anchored at its bottom-right corner.
     */
    private static void drawScaleBar(GuiGraphicsExtractor graphics, Font font, int right, int bottom, double ppb) {
        int blocks = MapMath.scaleBarBlocks(ppb, 60);
        // At least 4 px wide so the end ticks stay apart. For example, 32 blocks at 1.5 px per
        // block gives 48 px.
        int length = Math.max(4, (int) Math.round(blocks * ppb));
        Component label = Component.translatable("gui.belvatix.map.scale_bar", blocks);
        int labelWidth = font.width(label);
        int left = right - length;
        // The frame grows left when the label is wider than the bar.
        int frameLeft = Math.min(left, right - labelWidth) - 3;
        graphics.fill(frameLeft, bottom - 15, right + 3, bottom + 2, 0xB0E8DCC0);
        graphics.fill(left, bottom - 2, right, bottom, INK);
        graphics.fill(left, bottom - 5, left + 1, bottom, INK);
        graphics.fill(right - 1, bottom - 5, right, bottom, INK);
        graphics.fill(left + length / 2, bottom - 4, left + length / 2 + 1, bottom, INK);
        graphics.text(font, label, right - labelWidth, bottom - 14, INK, false);
    }

    /**
     * @return the shown prospect mark under the cursor, or {@code null}. Fallout marks are never
     * returned.
     */
    ProspectLog.@Nullable Mark markAt(double mx, double my) {
        for (ProspectLog.Mark mark : ProspectMarks.in(dimensionId())) {
            // Fallout marks are drawn but never picked.
            if (mark.kind() == ProspectLog.Kind.FALLOUT || !SHOWN.contains(layerOf(mark.kind()))) {
                continue;
            }
            if (Math.abs(mx - screenX(mark.x() + 0.5)) <= 3 && Math.abs(my - screenY(mark.z() + 0.5)) <= 3) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Ore marks get a hue per vein; the other kinds get a fixed colour.
     */
    static int markColour(ProspectLog.Mark mark) {
        return switch (mark.kind()) {
            case ORE -> {
                int ordinal = 0;
                try {
                    // An unknown vein name leaves ordinal 0 and gets the first hue. Stepping by
                    // 0.618 spreads neighbouring veins apart: ordinals 1, 2, 3 give hues 0.618,
                    // 0.236, 0.854.
                    ordinal = OreVein.valueOf(mark.what()).ordinal();
                } catch (IllegalArgumentException ignored) {
                }
                // & binds tighter than |, so the RGB is masked to 24 bits before full alpha is
                // ORed in.
                yield 0xFF000000 | Color.HSBtoRGB(ordinal * 0.618f % 1, 0.7f, 0.95f) & 0xFFFFFF;
            }
            case BEDROCK -> 0xFFE0A040;
            case FLUID -> switch (mark.what()) {
                case "oil" -> 0xFF4A3828;
                case "lava" -> 0xFFE8641C;
                case "natural_gas" -> 0xFFD8DCC4;
                case "salt_water" -> 0xFF3068B0;
                default -> 0xFFA0A0D0;
            };
            default -> 0xFFE8D030;
        };
    }

    /**
     * Draws the icon for a kind of prospect mark, centred at {@code (sx, sy)}.
     */
    static void markIcon(GuiGraphicsExtractor graphics, ProspectLog.Kind kind, int sx, int sy, int colour) {
        switch (kind) {
            case ORE -> {
                graphics.fill(sx - 3, sy - 3, sx + 3, sy + 3, INK);
                graphics.fill(sx - 2, sy - 2, sx + 2, sy + 2, colour);
                graphics.fill(sx - 2, sy - 2, sx - 1, sy - 1, 0x60FFFFFF);
            }
            case BEDROCK -> {
                graphics.fill(sx - 3, sy - 3, sx + 4, sy + 4, INK);
                graphics.fill(sx - 2, sy - 2, sx + 3, sy + 3, 0xFF2E2E34);
                diamond(graphics, sx, sy, 1, colour, false);
            }
            case FLUID -> {
                graphics.fill(sx - 1, sy - 4, sx + 1, sy - 2, INK);
                graphics.fill(sx - 3, sy - 2, sx + 3, sy + 3, INK);
                graphics.fill(sx - 2, sy - 1, sx + 2, sy + 2, colour);
                graphics.fill(sx - 1, sy - 3, sx + 1, sy - 1, colour);
            }
            default -> {
                graphics.fill(sx - 3, sy - 3, sx + 3, sy + 3, INK);
                graphics.fill(sx - 2, sy - 2, sx + 2, sy + 2, colour);
                graphics.fill(sx - 1, sy - 1, sx + 1, sy + 1, INK);
            }
        }
    }

    /**
     * @return the tooltip for a prospect mark.
     */
    static Component markLabel(ProspectLog.Mark mark) {
        Component base = switch (mark.kind()) {
            case ORE -> Component.translatable("gui.belvatix.map.mark_ore", oresOf(mark), mark.y());
            case BEDROCK -> Component.translatable("gui.belvatix.map.mark_bedrock", oresOf(mark));
            case FLUID -> Component.translatable("gui.belvatix.map.mark_fluid",
                    Component.translatable("deposit.belvatix." + mark.what()), mark.amount());
            default -> Component.translatable("gui.belvatix.map.mark_fallout", mark.amount());
        };
        return mark.workedOut() ? Component.translatable("gui.belvatix.map.worked_out", base) : base;
    }

    static Component oresOf(ProspectLog.Mark mark) {
        MutableComponent out = Component.empty();
        try {
            List<String> shown = new ArrayList<>();
            for (String ore : OreVein.valueOf(mark.what()).ores()) {
                // Veins may list an ore more than once; each name appears only once,
                // comma-separated.
                if (shown.contains(ore)) {
                    continue;
                }
                if (!shown.isEmpty()) {
                    out.append(", ");
                }
                shown.add(ore);
                out.append(Component.translatable("material.belvatix." + ore));
            }
        } catch (IllegalArgumentException ignored) {
            // valueOf throws before anything is appended, so an unknown vein shows only its raw
            // name.
            out.append(mark.what());
        }
        return out;
    }

    /**
     * The marker families currently shown, toggled from the legend.
     */
    private static final EnumSet<Layer> SHOWN = EnumSet.allOf(Layer.class);
    private static final int LEGEND_ROW = 11, LEGEND_W = 104;

    enum Layer {ORES, BEDROCK, FLUIDS, FALLOUT, WAYPOINTS, DEATH, MOBS}

    private static Layer layerOf(ProspectLog.Kind kind) {
        return switch (kind) {
            case ORE -> Layer.ORES;
            case BEDROCK -> Layer.BEDROCK;
            case FLUID -> Layer.FLUIDS;
            default -> Layer.FALLOUT;
        };
    }

    /**
     * The spawn egg for each entity type, or an empty stack when the type has none.
     */
    private static final Map<EntityType<?>, ItemStack> EGGS = new IdentityHashMap<>();

    private static ItemStack egg(Entity entity) {
        // Types without an egg cache an empty stack, so the lookup is not repeated each frame.
        return EGGS.computeIfAbsent(entity.getType(),
                type -> SpawnEggItem.byId(type).map(ItemStack::new).orElse(ItemStack.EMPTY));
    }

    private static final int WORKED_OUT = 0xFF8A8A8A;

    private static boolean hidden(Entity entity, Player viewer) {
        return entity.isInvisibleTo(viewer) || entity.isSpectator() || entity instanceof ArmorStand;
    }

    void drawLegend(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int x = originX + 3;
        int y = originY + 3;
        // Seven rows of 11 px plus 4 px padding gives 81 px.
        int height = Layer.values().length * LEGEND_ROW + 4;
        graphics.fill(x, y, x + LEGEND_W, y + height, INK);
        graphics.fill(x + 1, y + 1, x + LEGEND_W - 1, y + height - 1, 0xF0E8DCC0);
        for (Layer layer : Layer.values()) {
            // Rows follow Layer ordinals, and legendClick inverts the same formula. Reordering
            // Layer moves both the drawn rows and the click targets together.
            int row = y + 2 + layer.ordinal() * LEGEND_ROW;
            if (mouseX >= x && mouseX < x + LEGEND_W && mouseY >= row && mouseY < row + LEGEND_ROW) {
                graphics.fill(x + 1, row, x + LEGEND_W - 1, row + LEGEND_ROW, 0x40A06020);
            }
            graphics.fill(x + 4, row + 2, x + 11, row + 9, INK);
            graphics.fill(x + 5, row + 3, x + 10, row + 8, SHOWN.contains(layer) ? 0xFF6A9A40 : 0xFFE8DCC0);
            int ix = x + 18, iy = row + LEGEND_ROW / 2;
            switch (layer) {
                case ORES -> markIcon(graphics, ProspectLog.Kind.ORE, ix, iy, 0xFFE8A040);
                case BEDROCK -> markIcon(graphics, ProspectLog.Kind.BEDROCK, ix, iy, 0xFFE0A040);
                case FLUIDS -> markIcon(graphics, ProspectLog.Kind.FLUID, ix, iy, 0xFF3068B0);
                case FALLOUT -> markIcon(graphics, ProspectLog.Kind.FALLOUT, ix, iy, 0xFFE8D030);
                case WAYPOINTS -> {
                    diamond(graphics, ix, iy, 4, INK, false);
                    diamond(graphics, ix, iy, 3, 0xFFE04848, false);
                }
                case DEATH -> deathCross(graphics, ix, iy);
                case MOBS -> {
                    graphics.fill(ix - 2, iy - 2, ix + 2, iy + 2, INK);
                    graphics.fill(ix - 1, iy - 1, ix + 1, iy + 1, 0xFF40A040);
                }
            }
            graphics.text(font, Component.translatable("gui.belvatix.map.legend."
                    + layer.name().toLowerCase(Locale.ROOT)), x + 25, row + 2, INK, false);
        }
    }

    /**
     * Toggles the family whose legend row is under the cursor.
     *
     * @return {@code true} if the click hit a legend row.
     */
    boolean legendClick(double mx, double my) {
        int x = originX + 3, y = originY + 3;
        // Math.floor rather than a cast, so a click just above the first row gives -1 and is
        // rejected. A cast would truncate -0.5 to row 0.
        int row = (int) Math.floor((my - y - 2) / (double) LEGEND_ROW);
        if (mx < x || mx >= x + LEGEND_W || row < 0 || row >= Layer.values().length) {
            return false;
        }
        Layer layer = Layer.values()[row];
        // remove() returns false when the layer was hidden, so one call toggles either way.
        if (!SHOWN.remove(layer)) {
            SHOWN.add(layer);
        }
        return true;
    }

    /**
     * The last death, drawn as an X.
     */
    private static void deathCross(GuiGraphicsExtractor graphics, int sx, int sy) {
        // Ink dots 3 px square along both diagonals form the outline; the red core is one pixel
        // thick and two shorter.
        for (int i = -3; i <= 3; i++) {
            graphics.fill(sx + i - 1, sy + i - 1, sx + i + 2, sy + i + 2, INK);
            graphics.fill(sx + i - 1, sy - i - 1, sx + i + 2, sy - i + 2, INK);
        }
        for (int i = -2; i <= 2; i++) {
            graphics.fill(sx + i, sy + i, sx + i + 1, sy + i + 1, 0xFFC02818);
            graphics.fill(sx + i, sy - i, sx + i + 1, sy - i + 1, 0xFFC02818);
        }
    }

    /**
     * Draws a diamond waypoint marker centred at {@code (cx, cy)}.
     *
     * @param graphics the graphics output.
     * @param cx       the centre x in screen space.
     * @param cy       the centre y in screen space.
     * @param radius   the half-diagonal in pixels; the glyph spans {@code 2 * radius + 1}.
     * @param colour   the ARGB colour to fill with.
     * @param outline  ignored.
     */
    private static void diamond(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int colour, boolean outline) {
        // A negative radius draws nothing; 0 draws one pixel.
        if (radius < 0) {
            return;
        }
        for (int dy = -radius; dy <= radius; dy++) {
            // Each row is 2 * halfWidth + 1 pixels wide, tapering to one pixel at the tips.
            int halfWidth = radius - Math.abs(dy);
            graphics.fill(cx - halfWidth, cy + dy, cx + halfWidth + 1, cy + dy + 1, colour);
        }
    }

    /**
     * Halves each colour channel, for markers on a different level.
     *
     * @param argb the source ARGB colour.
     * @return the dimmed ARGB colour at full alpha.
     */
    private static int dim(int argb) {
        // Each channel is shifted down one bit and masked to 7 bits, and alpha is forced to 0xFF.
        // For example, 0xFFC02818 becomes 0xFF60140C.
        return 0xFF000000 | ((argb >> 17) & 0x7F) << 16 | ((argb >> 9) & 0x7F) << 8 | ((argb >> 1) & 0x7F);
    }

    void close() {
        // Clears the drag so reopening the map does not resume a drag whose release was missed.
        dragging = false;
    }
}
