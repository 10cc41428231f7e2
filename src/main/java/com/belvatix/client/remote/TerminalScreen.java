/*
 * Shows the linked machines from a server-sent panel, and lets the player unlink them one row at a
 * time. The server opens the screen with a panel already filled. While the screen stays open it
 * asks for a fresh panel every REFRESH_TICKS ticks, and each reply replaces the panel and rebuilds
 * the layout. init sizes the frame to the rows that fit. rebuild places one unlink button per
 * visible row starting at scroll, and both extract methods draw that same window of entries.
 * mainHand goes out with every refresh and unlink packet.
 */
package com.belvatix.client.remote;

import com.belvatix.remote.RemoteNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class TerminalScreen extends Screen {

    private static final int WIDTH = 300;
    /**
     * Each row holds up to three text lines, at offsets 3, 14 and 25, plus a 4-pixel gap below its
     * fill.
     */
    private static final int ROW = 40;
    private static final int PAD = 6;
    private static final int HEADER = 22;
    private static final int REFRESH_TICKS = 20;

    /**
     * Not final, because receive swaps in each newer panel while the screen stays open.
     */
    private RemoteNet.TerminalPanel panel;
    private final boolean mainHand;
    private int left;
    private int top;
    private int visible;
    private int scroll;
    private int ticks;
    private final List<Button> rowButtons = new ArrayList<>();

    private TerminalScreen(RemoteNet.TerminalPanel panel, boolean mainHand) {
        super(Component.translatable("item.belvatix.field_terminal"));
        this.panel = panel;
        this.mainHand = mainHand;
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Both handlers are registered once at client setup, and run on the client when the
        // matching packet arrives.
        RemoteNet.TERMINAL_OPEN.onClient(TerminalScreen::open);
        RemoteNet.TERMINAL_PANEL.onClient(TerminalScreen::receive);
    }

    /// Open the Terminal from the server's word, fresh panel in hand and no second trip for it.
    private static void open(RemoteNet.TerminalOpen open) {
        Minecraft.getInstance().gui.setScreen(new TerminalScreen(open.panel(), open.mainHand()));
    }

    /// A refresh arrived: swap the panel in place unless the player has left the Terminal.
    private static void receive(RemoteNet.TerminalPanel panel) {
        // A reply that arrives after the screen was closed or replaced is dropped.
        if (!(Minecraft.getInstance().gui.screen() instanceof TerminalScreen open)) return;

        open.panel = panel;
        // rebuildWidgets clears the widgets and runs init again, so visible and the frame follow
        // the new entry count, while scroll is kept and clamped in rebuild.
        open.rebuildWidgets();
    }

    @Override
    protected void init() {
        /// As many rows as fit on the screen, but never less than one, so the empty message has room.
        visible = Math.max(1, Math.min(panel.entries().size(), (height - 60) / ROW));
        var total = HEADER + visible * ROW + PAD;

        left = (width - WIDTH) / 2;
        // When the frame is taller than the screen, it stays 4 pixels below the top edge.
        top = Math.max(4, (height - total) / 2);

        rebuild();
    }

    /// Lay the visible rows out again, for fresh rows or a moved scroll position.
    private void rebuild() {
        // The old buttons are removed first, or each rebuild would stack another set.
        rowButtons.forEach(this::removeWidget);
        rowButtons.clear();

        // With 10 entries and 4 visible rows, scroll stays within 0..6; a shrinking panel pulls it
        // back.
        scroll = Math.clamp(scroll, 0, Math.max(0, panel.entries().size() - visible));

        for (int i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            var entry = panel.entries().get(scroll + i);
            var rowTop = top + HEADER + i * ROW;

            // Each button captures its own entry's position, sits 8 pixels in from the right edge
            // and is 52 wide.
            var unlink = addRenderableWidget(Button.builder(Component.translatable("gui.belvatix.terminal.unlink"),
                b -> RemoteNet.TERMINAL_UNLINK.sendToServer(
                    new RemoteNet.TerminalUnlink(mainHand, entry.pos()))).bounds(left + WIDTH - 60, rowTop + 10, 52, 16).build());
            rowButtons.add(unlink);
        }
    }

    @Override
    public void tick() {
        /// Ask the server for a fresh panel every REFRESH_TICKS ticks.
        if (++ticks % REFRESH_TICKS == 0) {
            RemoteNet.TERMINAL_REFRESH.sendToServer(new RemoteNet.TerminalRefresh(mainHand));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractBackground(graphics, mouseX, mouseY, a);
        var bottom = top + HEADER + visible * ROW + PAD;

        // The grey frame extends 3 pixels past the dark panel that is drawn over it.
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, bottom + 3, 0xFF30343A);
        graphics.fill(left, top, left + WIDTH, bottom, 0xFF0C1410);

        for (var i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            var rowTop = top + HEADER + i * ROW;
            graphics.fill(left + PAD, rowTop, left + WIDTH - PAD, rowTop + ROW - 4, 0xFF15221C);

            /// A strip in the state's colour along the row's left edge.
            graphics.fill(left + PAD, rowTop, left + PAD + 3, rowTop + ROW - 4,
                panel.entries().get(scroll + i).stateEnum().color);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractRenderState(graphics, mouseX, mouseY, a);
        // The trouble count covers every entry, not just the visible rows.
        var trouble = panel.entries().stream().filter(e -> e.stateEnum().trouble()).count();

        graphics.text(font, title, left + PAD, top + 6, 0xFF70F0A0, false);

        var summary = Component.translatable("gui.belvatix.terminal.summary", panel.entries().size(), trouble);
        graphics.text(font, summary, left + WIDTH - PAD - font.width(summary), top + 6,
            trouble > 0 ? 0xFFFFAA00 : 0xFF90A898, false);

        if (panel.entries().isEmpty()) {
            graphics.text(font, Component.translatable("gui.belvatix.terminal.none"), left + PAD, top + HEADER + 4, 0xFF808890, false);
        }

        /// Text width that stays clear of the unlink button.
        var text = 218;
        for (var i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            var entry = panel.entries().get(scroll + i);
            // Text starts at left + 12, and the unlink button at left + 240, so 218 pixels leaves
            // a 10-pixel gap.
            var textLeft = left + PAD + 6;
            var textTop = top + HEADER + i * ROW + 3;

            /// The machine's name with its position after it.
            var where = entry.name().copy().append(Component.literal("  " + entry.pos().pos().toShortString()).withStyle(ChatFormatting.DARK_GRAY));
            graphics.text(font, Language.getInstance().getVisualOrder(font.substrByWidth(where, text)),
                textLeft, textTop, 0xFFFFFFFF, false);

            var state = entry.stateEnum().text();
            if (!entry.lines().isEmpty()) {
                // The state line carries the first detail line after it; a second detail line gets
                // its own row, and any further lines are not drawn.
                state = state.copy().append(Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)).append(entry.lines().get(0));
            }
            graphics.text(font, Language.getInstance().getVisualOrder(font.substrByWidth(state, text)),
                textLeft, textTop + 11, entry.stateEnum().color, false);

            if (entry.lines().size() > 1) {
                graphics.text(font, Language.getInstance().getVisualOrder(font.substrByWidth(entry.lines().get(1), text)),
                    textLeft, textTop + 22, 0xFF8890A0, false);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        var max = Math.max(0, panel.entries().size() - visible);
        // Each scroll event moves exactly one row, whatever its size; scrolling up moves toward
        // the first entry.
        var next = Math.clamp(scroll - (int) Math.signum(scrollY), 0, max);

        if (next != scroll) {
            scroll = next;
            rebuild();
        }

        // Returns true even at either end, so the scroll is always consumed.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the Terminal is open.
        return false;
    }
}
