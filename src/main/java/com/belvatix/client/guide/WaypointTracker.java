package com.belvatix.client.guide;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Draws a needle on the HUD aimed at the tracked waypoint and shows its name and distance; points in another
 * dimension get a note about which; clears itself on arrival.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class WaypointTracker {
    /**
     * Opaque dark rim colour for the needle. Alpha is 0xFF, so the band drawn over it covers it
     * fully.
     */
    private static final int INK = 0xFF2B2118;

    private WaypointTracker() {}

    @SubscribeEvent
    static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // Drawn above the crosshair layer, so the needle is never hidden under it.
        event.registerAbove(
            VanillaGuiLayers.CROSSHAIR,
            Identifier.fromNamespaceAndPath("belvatix", "waypoint_tracker"),
            WaypointTracker::render
        );
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // Arrived? Within three blocks clears itself, so you never have to remember.
        Minecraft mc = Minecraft.getInstance();
        // The player is checked before tracked(), so no waypoint file is loaded until there is a
        // player in a world.
        Waypoints.Waypoint w = mc.player == null ? null : Waypoints.tracked();
        // Arrival only counts in the waypoint's own dimension; the same coordinates elsewhere are
        // a different place.
        if (w == null || mc.level == null || !w.dimension().equals(mc.level.dimension().identifier().toString())) return;
        // Squared distance to the block centre, with height included: 9 means within 3 blocks.
        if (mc.player.distanceToSqr(w.x() + 0.5, w.y() + 0.5, w.z() + 0.5) < 9) {
            Waypoints.track(null);
            mc.gui.hud.setOverlayMessage(Component.translatable("gui.belvatix.tracker.reached", w.name()), false);
        }
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden()) return; // F1 means you want a clean screen.
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        Waypoints.Waypoint w = Waypoints.tracked();
        if (w == null) return;

        // The needle's centre sits at y + 5 = 11 and the label at y + 12 = 18.
        int cx = graphics.guiWidth() / 2;
        int y = 6;
        String here = mc.level.dimension().identifier().toString();
        if (!w.dimension().equals(here)) {
            Component text = Component.translatable("gui.belvatix.tracker.elsewhere", w.name(), GuideScreen.worldName(w.dimension()));
            graphics.text(mc.font, text, cx - mc.font.width(text) / 2, y + 12, 0xFFB8B0A0, true);
            return;
        }

        // Screen-clockwise angle to the waypoint: bearing (south = 0, radians) against where you are looking.
        double dx = w.x() + 0.5 - player.getX();
        double dz = w.z() + 0.5 - player.getZ();
        // Yaw 0 faces south, like the bearing. Facing south with the waypoint due east gives -π/2,
        // a quarter turn anticlockwise, so the needle points left.
        double bearing = Math.atan2(-dx, dz) - Math.toRadians(player.getYRot());

        // A needle spun about its centre: a dark rim under a coloured band, pointed at the top and
        // widening downward.
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, y + 5);
        graphics.pose().rotate((float) bearing);
        for (int row = 0; row < 9; row++) {
            // Band width is 2*half+1 and rim width 2*half+3: row 0 is 1 over 3 pixels, row 8 is 9
            // over 11. The rim shows one pixel each side.
            int half = row / 2; // 0,0,1,1,...,3,3,4, top to tail
            graphics.fill(-half - 1, row - 5, half + 2, row - 4, INK);
            graphics.fill(-half, row - 5, half + 1, row - 4, w.colour());
        }
        graphics.pose().popMatrix();

        // Horizontal distance only, rounded to whole blocks; height is reported separately below.
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        // Within 2 blocks of the feet block the plain label is used; beyond that the label says up
        // or down and by how much.
        int dy = w.y() - player.getBlockY();
        Component text = Math.abs(dy) <= 2
            ? Component.translatable("gui.belvatix.tracker.label", w.name(), distance)
            : Component.translatable(
                dy > 0 ? "gui.belvatix.tracker.label_up" : "gui.belvatix.tracker.label_down", w.name(), distance, Math.abs(dy)
            );
        graphics.text(mc.font, text, cx - mc.font.width(text) / 2, y + 12, 0xFFFFFFFF, true);
    }
}
