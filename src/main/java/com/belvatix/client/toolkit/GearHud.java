/*
 * Draws a readout on a GUI layer above the hotbar, in the configured corner: one row per item,
 * with its icon, a two-pixel bar showing its fill and a percent label. render takes its rows from
 * GearHudSettings.lines and caches them per game tick and low threshold. Each bar is coloured low,
 * charge or wear. topLeftBottom is reset to zero every frame and set to the readout's bottom edge
 * only when the readout sits top-left.
 */
package com.belvatix.client.toolkit;

import com.belvatix.toolkit.GearHudSettings;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The gear readout: icon, fill bar and percent, one line per item, in the configured screen corner.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class GearHud {

    /**
     * Each row is 18 pixels tall and holds the 16-pixel icon with its bar and label.
     */
    private static final int ROW = 18;
    private static final int BAR_W = 24;
    private static final int BAR_H = 2;
    private static final int MARGIN = 4;

    /** Width of a line: icon column plus bar. */
    private static final int WIDTH = 42;
    /**
     * The colours are ARGB with full alpha. In bar colour, low beats charge and charge beats wear.
     */
    private static final int CHARGE = 0xFF3FA8F5;
    private static final int WEAR = 0xFFE0A030;
    private static final int LOW = 0xFFE04040;
    private static final int BACK = 0xFF202028;

    @SubscribeEvent
    static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, Identifier.fromNamespaceAndPath("belvatix", "gear_readout"), GearHud::render);
    }

    private static List<GearHudSettings.Line> lines = List.of();
    /**
     * This starting value makes the first frame rebuild the lines.
     */
    private static long linesAt = Long.MIN_VALUE;
    private static int linesLowAt;

    private static final int TEXT = 0xFFE0E0E0;

    /** Bottom edge of the readout when it sits in the top-left corner, zero otherwise. */
    public static int topLeftBottom;

    // Cached "0%".."100%" strings.
    private static final String[] PERCENT = new String[101];
    static {
        // The labels are built once so drawing allocates no strings, and each index equals its
        // percent.
        for (int i = 0; i <= 100; i++) PERCENT[i] = i + "%";
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // The value is reset before any early return, so it reads zero whenever the readout is
        // hidden, empty or in another corner.
        topLeftBottom = 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden()) return;
        if (mc.player == null || mc.gui.screen() != null || !GearHudSettings.SHOW.get()) return;
        int lowAt = GearHudSettings.LOW_AT.get();
        long tick = mc.player.level().getGameTime();
        // Lines are rebuilt at most once per game tick, or sooner when the low threshold changes.
        // Frames within one tick reuse the list.
        if (tick != linesAt || lowAt != linesLowAt) {
            lines = GearHudSettings.lines(mc.player, lowAt);
            linesAt = tick;
            linesLowAt = lowAt;
        }
        if (lines.isEmpty()) return;

        GearHudSettings.Corner corner = GearHudSettings.CORNER.get();
        boolean top = corner == GearHudSettings.Corner.TOP_LEFT || corner == GearHudSettings.Corner.TOP_RIGHT;
        boolean right = corner == GearHudSettings.Corner.BOTTOM_RIGHT || corner == GearHudSettings.Corner.TOP_RIGHT;
        // Bottom corners stack the rows upward from the margin. For example, with 3 lines and a
        // GUI height of 240, y starts at 240 - 4 - 54 = 182. Right corners place x at width - 4 -
        // 42.
        int y = top ? MARGIN : graphics.guiHeight() - MARGIN - lines.size() * ROW;
        int x = right ? graphics.guiWidth() - MARGIN - WIDTH : MARGIN;
        if (top && !right) topLeftBottom = y + lines.size() * ROW;
        for (GearHudSettings.Line line : lines) {
            graphics.item(line.stack(), x, y);
            int colour = line.low(lowAt) ? LOW : line.charge() ? CHARGE : WEAR;
            int barX = x + 16 + 2;
            // The bar sits 2 pixels right of the icon, at y + 18 - 4 - 2 = y + 12.
            int barY = y + ROW - 4 - BAR_H;
            graphics.fill(barX, barY, barX + BAR_W, barY + BAR_H, BACK);
            // Fill is clamped to 0..1 before it is scaled to 24 pixels, so a fill of 0.5 draws 12
            // pixels over the dark back. The label applies the same clamp after scaling to 0..100
            // and uses the result to index PERCENT.
            graphics.fill(barX, barY, barX + Math.round(BAR_W * Math.clamp(line.fill(), 0, 1)), barY + BAR_H, colour);

            // Percent above the bar, with shadow.
            graphics.text(mc.font, PERCENT[Math.clamp(Math.round(line.fill() * 100), 0, 100)], barX, y + 2, line.low(lowAt) ? LOW : TEXT, true);
            y += ROW;
        }
    }

    private GearHud() {}
}
