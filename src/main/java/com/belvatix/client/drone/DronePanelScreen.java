/*
 * Shows a client-side panel for one drone centre, built from DroneNet.Panel snapshots that the
 * server sends. At client setup a PANEL handler is registered. A snapshot for the centre already
 * on screen replaces the panel and rebuilds the widgets; any other snapshot opens a new screen.
 * init works out how many rows fit and where the panel sits, and rebuild makes two buttons for
 * each visible row from the scroll offset onward. The background and text passes draw that same
 * window of rows. Buttons send PRESS packets, a REFRESH goes out every 20 ticks, and the mouse
 * wheel moves the window one row per notch.
 */
package com.belvatix.client.drone;

import com.belvatix.drone.DroneNet;
import com.belvatix.monitor.MonitorPanel;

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

/** The Drone Centre panel: lists the linked drones with their status, each with a toggle and an
 *  unlink button, and asks the server for a fresh panel every REFRESH_TICKS ticks. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class DronePanelScreen extends Screen {

    private static final int WIDTH = 300;
    private static final int ROW = 44;
    private static final int PAD = 6;
    private static final int REFRESH_TICKS = 20;

    /**
     * Replaced by each matching snapshot, and every layout and draw step reads from it.
     */
    private DroneNet.Panel panel;
    private int left, top;
    private int visible;
    /**
     * Index of the first entry shown, kept between 0 and entries minus visible.
     */
    private int scroll;
    private int ticks;

    /**
     * Kept apart so rebuild removes only the row buttons and leaves other widgets alone.
     */
    private final List<Button> rowButtons = new ArrayList<>();

    private DronePanelScreen(DroneNet.Panel panel) {
        super(Component.translatable("block.belvatix.drone_centre"));
        this.panel = panel;
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        DroneNet.PANEL.onClient(DronePanelScreen::receive);
    }

    private static void receive(DroneNet.Panel panel) {
        var mc = Minecraft.getInstance();
        // Centres are matched with equals, so a snapshot for a different centre opens a new screen
        // in place of this one.
        if (mc.gui.screen() instanceof DronePanelScreen open
            && open.panel.centre().equals(panel.centre())) {
            open.panel = panel;
            // rebuildWidgets runs init again, so the visible count is worked out anew for the new
            // entry count.
            open.rebuildWidgets();
        } else {
            mc.gui.setScreen(new DronePanelScreen(panel));
        }
    }

    /**
     * Example: with a height of 250, (250 - 70) / 44 gives 4 rows. Ten entries then show 4 at a
     * time, and zero entries still reserve 1 row.
     */
    @Override
    protected void init() {
        // Size to the flock, capped to the screen; beyond the cap the rows scroll.
        visible = Math.max(1, Math.min(panel.entries().size(), (height - 70) / ROW));
        // With two header lines the header is 40, so 40 + 4 * 44 + 6 gives 222, and top becomes
        // max(4, 14), which is 14.
        int panelHeight = headerHeight() + Math.max(1, visible) * ROW + PAD;
        left = (width - WIDTH) / 2;
        top = Math.max(4, (height - panelHeight) / 2);
        rebuild();
    }

    private int headerHeight() {
        // 16 pixels for the title, 10 for each header line and a 4-pixel gap.
        return 16 + panel.header().size() * 10 + 4;
    }

    private void rebuild() {
        rowButtons.forEach(this::removeWidget);
        rowButtons.clear();
        // A refresh can shrink the list: with scroll 5, six entries and 4 visible, scroll drops to
        // 2.
        scroll = Math.clamp(scroll, 0, Math.max(0, panel.entries().size() - visible));
        for (int i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            DroneNet.Entry entry = panel.entries().get(scroll + i);
            int y = top + headerHeight() + i * ROW;
            // When the entry is paused the label offers to switch it on.
            Button toggle = Button.builder(
                    Component.translatable(entry.paused()
                        ? "gui.belvatix.drone_centre.switch_on"
                        : "gui.belvatix.drone_centre.switch_off"),
                    b -> press(entry, DroneNet.Action.TOGGLE))
                .bounds(left + WIDTH - 60 - 6, y + 2, 60, 16).build();
            Button unlink = Button.builder(
                    Component.translatable("gui.belvatix.drone_centre.unlink"),
                    b -> press(entry, DroneNet.Action.UNLINK))
                .bounds(left + WIDTH - 60 - 6, y + 20, 60, 16).build();
            rowButtons.add(addRenderableWidget(toggle));
            rowButtons.add(addRenderableWidget(unlink));
        }
    }

    /** Sends the action for the entry's position to the server. */
    private void press(DroneNet.Entry entry, DroneNet.Action action) {
        // The action goes as its ordinal, so reordering Action constants changes what the number
        // means.
        DroneNet.PRESS.sendToServer(new DroneNet.Press(panel.centre(), entry.pos(), action.ordinal()));
    }

    @Override
    public void tick() {
        // ticks counts from when the screen opened, so refreshes go out at ticks 20, 40 and so on.
        if (++ticks % REFRESH_TICKS == 0)
            DroneNet.REFRESH.sendToServer(new DroneNet.Refresh(panel.centre()));
    }

    @Override
    public boolean isPauseScreen() {
        return false;      // the game keeps running while the panel is open
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractBackground(graphics, mouseX, mouseY, partial);
        // This must match the panel height that init computed, or the frame and the centring
        // disagree.
        int bottom = top + headerHeight() + Math.max(1, visible) * ROW + PAD;
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, bottom + 3, 0xFF2E3238);
        graphics.fill(left, top, left + WIDTH, bottom, 0xFF0A1418);
        for (int i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            int y = top + headerHeight() + i * ROW;
            graphics.fill(left + PAD, y, left + WIDTH - PAD, y + ROW - 4, 0xFF142228);
            // A 3-pixel stripe at the row's left edge, coloured by the entry's statusColor.
            graphics.fill(left + PAD, y, left + PAD + 3, y + ROW - 4,
                panel.entries().get(scroll + i).panel().statusColor());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        graphics.text(font, title, left + PAD, top + PAD, 0xFF60E0FF, false);
        for (int i = 0; i < panel.header().size(); i++)
            graphics.text(font, panel.header().get(i), left + PAD, top + PAD + 12 + i * 10, 0xFFB0C8D0, false);

        if (panel.entries().isEmpty())
            graphics.text(font, Component.translatable("gui.belvatix.drone_centre.none"),
                left + PAD, top + headerHeight() + 4, 0xFF808890, false);

        // Text starts 12 pixels in and the buttons start at 234, so 212 leaves a 10-pixel gap.
        int textWidth = 212;
        for (int i = 0; i < visible && scroll + i < panel.entries().size(); i++) {
            DroneNet.Entry entry = panel.entries().get(scroll + i);
            MonitorPanel tile = entry.panel();
            int x = left + PAD + 6;
            int y = top + headerHeight() + i * ROW + 3;

            // Title, with the host's position.
            Component name = tile.title().copy().append(Component.literal(
                "  " + entry.pos().toShortString()).withStyle(ChatFormatting.DARK_GRAY));
            // The name is cut to 212 pixels before being ordered for drawing, so long positions
            // are trimmed and do not wrap.
            graphics.text(font, Language.getInstance().getVisualOrder(font.substrByWidth(name, textWidth)),
                x, y, 0xFFFFFFFF, false);

            // The status line: problems first, then the paused state, else the tile's first line.
            Component line = !entry.problems().isEmpty() ? Component.translatable(
                    "gui.belvatix.drone_centre.problems", join(entry.problems())).withStyle(ChatFormatting.GOLD)
                : entry.paused() ? Component.translatable("gui.belvatix.drone_centre.off").withStyle(ChatFormatting.RED)
                : (tile.lines().isEmpty() ? Component.empty() : tile.lines().getFirst());
            graphics.text(font, Language.getInstance().getVisualOrder(font.substrByWidth(line, textWidth)),
                x, y + 11, 0xFFB8C0C8, false);

            // A third line is drawn only when the tile has a second line.
            if (tile.lines().size() > 1)
                graphics.text(font, Language.getInstance().getVisualOrder(
                        font.substrByWidth(tile.lines().get(1), textWidth)),
                    x, y + 22, 0xFF8890A0, false);
        }
    }

    /**
     * Joins the parts with ", ", so an empty list gives an empty component.
     */
    private static Component join(List<Component> parts) {
        var out = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.append(", ");
            out.append(parts.get(i));
        }
        return out;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        int max = Math.max(0, panel.entries().size() - visible);
        // Wheel up gives a positive scrollY and moves one row back. At scroll 0 this clamps to 0,
        // so nothing is rebuilt.
        int next = Math.clamp(scroll - (int) Math.signum(scrollY), 0, max);
        if (next != scroll) {
            scroll = next;
            rebuild();
        }
        // The scroll is always reported as handled, even when the window does not move.
        return true;
    }
}
