/*
 * Shows the steam turbine menu with steam and energy gauges, each with a tooltip, plus three lines
 * of text for generation, output voltage and steam rate. The capacities 16000 and 4096 are written
 * literally in both the tooltip and the gauge division, so changing either value means changing
 * both places.
 */
package com.belvatix.client;

import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.menu.SteamTurbineMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SteamTurbineScreen extends MachineScreen<SteamTurbineMenu> {

    public SteamTurbineScreen(SteamTurbineMenu menu, Inventory inv, Component title) {
        // Passes STEEL_THEME to the superclass, unlike the steam machine screen, which uses the
        // shorter constructor.
        super(menu, inv, title, STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        tooltipArea(26, 17, 12, 54, () -> Component.translatable("gui.belvatix.steam",
                menu.steam(), 16000));
        fluidArea(26, 17, 12, 54, () -> ModFluids.STEAM.get());
        tooltipArea(44, 17, 12, 54, () -> Component.translatable("gui.belvatix.energy",
                menu.energy(), 4096));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int left, int top) {
        // With 8000 steam the gauge is half full, since 8000 / 16000.0 = 0.5.
        verticalGauge(graphics, left + 26, top + 17, 12, 54,
                menu.steam() / 16000.0f, 0xFFE6E6E6);
        // Energy gauge.
        verticalGauge(graphics, left + 44, top + 17, 12, 54,
                menu.energy() / 4096.0f, 0xFFF2C21B);

        // The theme's text colour is read once and shared by all three text lines, which are
        // spaced 14 pixels apart.
        int text = textColor();
        graphics.text(font, Component.translatable("gui.belvatix.generating",
                menu.generating()), left + 66, top + 24, text, false);
        graphics.text(font, Component.translatable("gui.belvatix.output",
                ElectricBalance.TURBINE_TIER.voltage), left + 66, top + 38, text, false);
        graphics.text(font, Component.translatable("gui.belvatix.steam_rate",
                2), left + 66, top + 52, text, false);
    }
}
