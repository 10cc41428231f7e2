/*
 * Draws a logistics machine screen whose layout follows the menu's LogisticsKind: side letters for
 * a sorter, a filter label for other kinds with filters, and the rate for every kind. Two toggle
 * buttons beside the panel send button ids 50 and 51 to the server through the game mode's
 * inventory button click. containerTick re-reads the menu each tick, so the buttons' visibility,
 * labels and tooltips follow the synced mode flags. init must create both buttons before
 * updateButtons runs, since it dereferences them.
 */
package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.logistics.LogisticsKind;
import com.belvatix.logistics.LogisticsMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Logistics view: the filter label (or the sorter's side letters), the tag/exact and invert toggles, and the transport rate. */
public class LogisticsScreen extends MachineScreen<LogisticsMenu> {

    /**
     * One letter per filter column in index order, drawn 18 pixels apart starting at x + 12.
     */
    private static final String[] SIDES = {"D", "U", "N", "S", "W", "E"};

    private Button tagButton;
    private Button invertButton;

    public LogisticsScreen(LogisticsMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @Override
    protected VoltageTier tier() {
        return this.menu.kind().tier;
    }

    @Override
    protected void init() {
        super.init();
        // Two pixels past the panel's right edge, so the buttons sit outside the image.
        int x = this.leftPos + this.imageWidth + 2;
        // The label starts empty because updateButtons fills in the message and tooltip right
        // after.
        this.tagButton = addRenderableWidget(Button.builder(Component.empty(), b -> press(50))
                .bounds(x, this.topPos + 88, 30, 18).build());
        this.invertButton = addRenderableWidget(Button.builder(Component.empty(), b -> press(51))
                .bounds(x, this.topPos + 108, 30, 18).build());
        updateButtons();
        if (this.menu.kind() == LogisticsKind.REGULATOR) {
            // Sized to the regulator label's rendered width and one 9-pixel line high, at (8, 43),
            // where drawMachine draws the filter label.
            tooltipArea(8, 43, font.width(Component.translatable("gui.belvatix.logistics_filters_regulator")), 9,
                    () -> Component.translatable("gui.belvatix.logistics_filters_regulator.hint"));
        }
    }

    private void press(int button) {
        // If either is null, for example with no game mode, the press does nothing and no click is
        // sent.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, button);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Runs each tick, so a mode the server flips shows up in the labels without reopening the
        // screen.
        updateButtons();
    }

    /** Shows only the toggles this kind has and labels them by the current mode. */
    private void updateButtons() {
        LogisticsKind kind = this.menu.kind();
        // Hidden buttons still exist, so later calls can set their label and tooltip safely
        // whatever the kind.
        this.tagButton.visible = kind.tagMode();
        this.tagButton.setMessage(Component.translatable(this.menu.tagMode()
                ? "gui.belvatix.button.by_tag" : "gui.belvatix.button.exact"));
        this.tagButton.setTooltip(Tooltip.create(Component.translatable(this.menu.tagMode()
                ? "gui.belvatix.logistics_by_tag" : "gui.belvatix.logistics_exact")));
        this.invertButton.visible = kind.invertible();
        this.invertButton.setMessage(Component.translatable(this.menu.inverted()
                ? "gui.belvatix.button.inverted" : "gui.belvatix.button.normal"));
        this.invertButton.setTooltip(Tooltip.create(Component.translatable(this.menu.inverted()
                ? "gui.belvatix.logistics_inverted" : "gui.belvatix.logistics_normal")));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        LogisticsKind kind = this.menu.kind();
        if (kind == LogisticsKind.SORTER) {
            for (int i = 0; i < SIDES.length; i++) {
                // y + 53 - 9 puts the letters at y + 44, one text line above the row at 53.
                graphics.text(this.font, SIDES[i], x + 12 + i * 18, y + 53 - 9, textColor(), false);
            }
        } else if (kind.filters > 0) {
            // The key is built from kind.id(), so each kind with filters needs its own translation
            // entry.
            graphics.text(this.font, Component.translatable("gui.belvatix.logistics_filters_" + kind.id()),
                    x + 8, y + 53 - 10, textColor(), false);
        }
        Component rate = Component.translatable("gui.belvatix.logistics_rate", kind.itemsPerSecond());
        // Right-aligned: its right edge ends 8 pixels inside the panel, on the same row as the
        // inventory label.
        graphics.text(this.font, rate, x + this.imageWidth - 8 - font.width(rate), y + this.inventoryLabelY,
                textColor(), false);
    }
}
