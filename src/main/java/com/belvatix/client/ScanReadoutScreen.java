/*
 * Shows a list of scan lines in a centred, scrollable panel whose first line becomes the title.
 * init wraps the remaining lines to the panel's inner width and sizes the panel from the screen
 * height; rendering and scrolling both work from the wrapped list, visible count and scroll offset
 * it sets. The game does not pause while it is open.
 */
package com.belvatix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Scrollable panel for device scan readouts. */
public class ScanReadoutScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int LINE = 10;
    private static final int PAD = 8;

    private final List<Component> lines;
    private final List<FormattedCharSequence> wrapped = new ArrayList<>();
    private int left;
    private int top;
    private int panelHeight;
    private int visible;
    private int scroll;

    public ScanReadoutScreen(List<Component> lines) {
        // An empty list gets an empty title and, in init, no body lines.
        super(lines.isEmpty() ? Component.empty() : lines.getFirst());
        this.lines = lines;
    }

    public static void open(List<Component> lines) {
        Minecraft.getInstance().gui.setScreen(new ScanReadoutScreen(lines));
    }

    @Override
    protected void init() {
        wrapped.clear();
        // The first line is the heading and stays in the title.
        for (Component line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            wrapped.addAll(font.split(line, WIDTH - PAD * 2));
        }
        // On a 240-high screen (240 - 80) / 10 gives 16 rows, capped by the wrapped count and
        // never below 1.
        visible = Math.max(1, Math.min(wrapped.size(), (height - 80) / LINE));
        // Sixteen rows make 160 + 16 + 16 = 192 pixels: the rows, the top and bottom padding, and
        // the title band.
        panelHeight = LINE * visible + PAD * 2 + 16;
        left = (width - WIDTH) / 2;
        top = (height - panelHeight) / 2;
        // Keeps the offset in range after a resize changes the visible count or the wrapping.
        scroll = Math.min(scroll, Math.max(0, wrapped.size() - visible));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + panelHeight + 3, 0xFF2E3238);
        graphics.fill(left, top, left + WIDTH, top + panelHeight, 0xFF06120C);
        // One-pixel divider under the title.
        graphics.fill(left + PAD, top + PAD + 11, left + WIDTH - PAD, top + PAD + 12, 0xFF1E6A3A);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, left + PAD, top + PAD, 0xFF60E0FF, false);
        for (int i = 0; i < visible && scroll + i < wrapped.size(); i++) {
            graphics.text(font, wrapped.get(scroll + i),
                    left + PAD, top + PAD + 16 + i * LINE, 0xFF3CD070, false);
        }
        if (wrapped.size() > visible) {
            int barTop = top + PAD + 16;
            int barHeight = LINE * visible;
            // With 40 wrapped lines and 16 visible, the thumb is 160 * 16 / 40 = 64 high, never
            // under 8; at the last offset, 24, it sits 96 below barTop.
            int thumb = Math.max(8, barHeight * visible / wrapped.size());
            int at = barTop + (barHeight - thumb) * scroll / (wrapped.size() - visible);
            graphics.fill(left + WIDTH - 5, at, left + WIDTH - 3, at + thumb, 0xFF3CD070);
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Moves one line per scroll event whatever its size, clamped from 0 to the wrapped count
        // minus visible.
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, wrapped.size() - visible));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
