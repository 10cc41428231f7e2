package com.belvatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belvatix.blockentity.MonitorControllerBlockEntity;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.remote.RemoteNet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Draws monitor panels as text, from the panel data the controller sent:
 * a status-colored title, the panel's lines, and bars drawn as runs of
 * '|' cells.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class MonitorRenderer {

    private static final float MARGIN = 0.06f;

    /** Largest text scale. */
    private static final float MAX_SCALE = 0.020833334f;
    /** Baseline step between text rows, in pixels. */
    private static final int LINE = 10;
    private static final int BAR_CELLS = 16;
    private static final int TEXT_COLOR = 0xFFE8E8E8;
    private static final int EMPTY_COLOR = 0xFF3A3A3A;

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Updates are dropped when there is no level yet, or when the block entity at that
        // position is not a controller on this client.
        RemoteNet.MONITOR_PANELS.onClient(update -> {
            var level = Minecraft.getInstance().level;
            if (level == null) return;
            if (level.getBlockEntity(update.pos()) instanceof MonitorControllerBlockEntity controller) {
                controller.acceptPanels(update.panels());
            }
        });
    }

    /**
     * Draws panels in a grid centred on the current origin, turned to
     * face {@code facing}. The column count follows the wall's aspect
     * ratio, so one panel fills the wall and eight come out 4x2 on a
     * wall twice as wide as it is tall.
     */
    public static void draw(com.mojang.blaze3d.vertex.PoseStack pose, SubmitNodeCollector collector,
                            Font font, List<MonitorPanel> panels, float width, float height, Direction facing) {
        if (panels.isEmpty()) return;
        pose.pushPose();
        pose.rotateDegrees(Axis.YP, -facing.toYRot());
        // Panel draw functions use screen space (y grows down); flip once
        // here so every panel below is drawn upright.
        pose.scale(1, -1, 1);
        // After the flip, this puts the grid's top-left corner at the wall's top-left, so the grid
        // is centred on the origin.
        pose.translate(-width / 2, -height / 2, 0);
        int count = panels.size();
        // Columns are ceil(sqrt(count * width / height)), clamped to 1..count. Eight panels on a
        // 4x2 wall give sqrt(16) = 4 columns. On a 2x2 wall they give ceil(sqrt(8)) = 3.
        int columns = Math.max(1, Math.min(count, (int) Math.ceil(Math.sqrt(count * width / height))));
        // The last row may be partly empty: eight panels in three columns fill two rows and leave
        // two of the third empty.
        int rows = Math.ceilDiv(count, columns);
        // Each cell starts after a MARGIN and is drawn MARGIN short, so the gaps between cells and
        // at both edges all equal MARGIN.
        float cellWidth = (width - MARGIN) / columns;
        float cellHeight = (height - MARGIN) / rows;
        for (int i = 0; i < count; i++) {
            float cellX = MARGIN + (i % columns) * cellWidth;
            float cellY = MARGIN + (i / columns) * cellHeight;
            drawPanel(pose, collector, font, panels.get(i), cellX, cellY, cellWidth - MARGIN, cellHeight - MARGIN);
        }
        pose.popPose();
    }

    /** One panel's rows, computed once and reused every frame. */
    private record Layout(FormattedCharSequence[] rows, int[] colors, int widest) {}

    /**
     * Per-panel layout cache, keyed by identity. It is cleared as a whole
     * once it outgrows its bound.
     */
    private static final Map<MonitorPanel, Layout> LAYOUTS = new IdentityHashMap<>();
    private static final int LAYOUTS_MAX = 512;

    private static void drawPanel(com.mojang.blaze3d.vertex.PoseStack pose, SubmitNodeCollector collector,
                                  Font font, MonitorPanel panel, float x, float y, float width, float height) {
        // Identity keys mean each new panel object from an update adds an entry. Stale entries go
        // only when the whole map is cleared. The font is not part of the key.
        if (LAYOUTS.size() > LAYOUTS_MAX) LAYOUTS.clear();
        Layout layout = LAYOUTS.computeIfAbsent(panel, p -> layout(font, p));
        // Shrink to fit instead of wrapping.
        float scale = Math.min(MAX_SCALE, Math.min(width / layout.widest(), height / (layout.rows().length * (float) LINE)));
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, scale);
        for (int i = 0; i < layout.rows().length; i++) {
            // Full-bright light coordinates.
            collector.submitText(pose, 0, i * LINE, layout.rows()[i], false, Font.DisplayMode.POLYGON_OFFSET,
                    15728880, layout.colors()[i], 0, 0);
        }
        pose.popPose();
    }

    private static Layout layout(Font font, MonitorPanel panel) {
        List<FormattedCharSequence> rows = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        rows.add(panel.title().getVisualOrderText());
        colors.add(panel.statusColor());
        for (Component line : panel.lines()) {
            rows.add(line.getVisualOrderText());
            colors.add(TEXT_COLOR);
        }
        // Bars quantize to BAR_CELLS '|' cells: filled ones in the bar's
        // color, the rest in EMPTY_COLOR.
        for (MonitorPanel.Bar bar : panel.bars()) {
            // Clamped to 0..1 before quantizing, so a fill of 0.5 gives 8 filled cells. The
            // percentage below uses the unclamped fill, so it can read above 100% or below 0%.
            int filled = Math.round(Math.clamp(bar.fill(), 0f, 1f) * BAR_CELLS);
            rows.add(Component.empty()
                    .append(bar.label())
                    .append(" ")
                    .append(Component.literal("|".repeat(filled)).withColor(bar.color()))
                    .append(Component.literal("|".repeat(BAR_CELLS - filled)).withColor(EMPTY_COLOR))
                    .append(" " + Math.round(bar.fill() * 100) + "%")
                    .getVisualOrderText());
            colors.add(TEXT_COLOR);
        }
        // Starts at 1 so a panel whose rows all measure zero width still gets a finite scale.
        int widest = 1;
        for (FormattedCharSequence row : rows) widest = Math.max(widest, font.width(row));
        return new Layout(rows.toArray(FormattedCharSequence[]::new),
                colors.stream().mapToInt(Integer::intValue).toArray(), widest);
    }

    private MonitorRenderer() {}
}
