package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.BatteryBufferMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The battery buffer gui. The small buffer shows a gauge for its stored energy, an output
 * readout and its tier. The large buffer shows a full-width energy bar.
 */
public class BatteryBufferScreen extends MachineScreen<BatteryBufferMenu> {
    public BatteryBufferScreen(BatteryBufferMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, MachineScreen.STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        if (small()) {
            tooltipArea(20, 17, 12, 54, () -> Component.translatable("gui.belvatix.energy", menu.energy(), menu.capacity()));
            // Covers the output label drawn at x + 62, y + 22.
            tooltipArea(62, 20, 72, 12, () -> Component.translatable("gui.belvatix.buffer_help",
                menu.tier().label(), menu.tier().voltage, menu.ampsOut()));
        } else {
            // Covers the wide bar drawn at x + 8, y + 17, 160 by 6 px.
            tooltipArea(8, 17, 160, 6, () -> Component.translatable("gui.belvatix.energy", menu.energy(), menu.capacity()));
        }
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, int x, int y) {
        // eu stored is a 64-bit count, so the capacity is compared as a long, not cast down
        long capacity = menu.capacity();
        // A capacity of zero gives an empty gauge. Energy 500 of 2000 gives 0.25.
        float fill = capacity > 0 ? (float) menu.energy() / (float) capacity : 0f;
        if (!small()) { // the wide top energy bar
            bevel(g, x + 8, y + 17, 160, 6, theme.shadow(), theme.light(), 0xFF2A2A2A);
            // The fill runs inside the bevel's 1 px border, up to 158 px. A fill of 0.25 gives
            // round(39.5) = 40 px.
            g.fill(x + 9, y + 18, x + 9 + Math.round(158 * fill), y + 22, 0xFFF2C21B);
            // The large buffer draws only the bar, with no gauge, label or tier.
            return;
        }
        // the small buffer's stored-energy gauge
        verticalGauge(g, x + 20, y + 17, 12, 54, fill, 0xFFF2C21B);
        // the output label and the tier
        g.text(font, Component.translatable("gui.belvatix.buffer_output"), x + 62, y + 22, textColor(), false);
        g.text(font, Component.literal(menu.tier().label()), x + 150, y + 22,
            ElectricMachineScreen.TIER_COLORS[menu.tier().ordinal()], false);
    }

    // the small buffer has four slots
    private boolean small() {
        // Any slot count other than 4 is drawn as the large buffer.
        return menu.slotCount() == 4;
    }

    @Override protected VoltageTier tier() {
        return menu.tier();
    }
}
