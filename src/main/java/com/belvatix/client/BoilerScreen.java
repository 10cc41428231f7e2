package com.belvatix.client;

import com.belvatix.fluid.ModFluids;
import com.belvatix.menu.BoilerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluids;

/**
 * The boiler gui: a water tank and a steam tank, the heat gauge, the fuel burn gauge, and
 * warnings when the boiler is dry or has no oxygen to burn.
 */
public class BoilerScreen extends MachineScreen<BoilerMenu> {
    private static final int WATER_COLOR = 0xFF3F76E4;
    private static final int HEAT_COLOR = 0xFFE0401C; // the boiler's thermal store, deep orange
    private static final int FLAME_COLOR = 0xFFFF9A1C; // the fuel pie draining as it burns

    public BoilerScreen(BoilerMenu menu, Inventory inv, Component title) {
        // No theme is passed, so the boiler uses the base screen's default.
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        // 16000 must match the 16000.0F divisors of the tank gauges in drawMachine.
        tooltipArea(26, 17, 12, 54, () -> Component.translatable("gui.belvatix.water", menu.water(), 16000));
        tooltipArea(44, 17, 12, 54, () -> Component.translatable("gui.belvatix.steam", menu.steam(), 16000));
        // Same rectangles as the water and steam tank gauges.
        fluidArea(26, 17, 12, 54, () -> Fluids.WATER);
        fluidArea(44, 17, 12, 54, () -> ModFluids.STEAM.get());
        tooltipArea(62, 17, 12, 54, () -> Component.translatable("gui.belvatix.temperature", menu.temperatureCelsius()));
        // Covers the burn gauge drawn at x + 117, y + 34.
        tooltipArea(117, 34, 14, 14, () -> Component.translatable("gui.belvatix.burning"));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, int x, int y) {
        // the tanks, then the heat gauge and the burn gauge
        verticalGauge(g, x + 26, y + 17, 12, 54, menu.water() / 16000.0F, WATER_COLOR);
        verticalGauge(g, x + 44, y + 17, 12, 54, menu.steam() / 16000.0F, 0xFFE6E6E6);
        verticalGauge(g, x + 62, y + 17, 12, 54, menu.heatFraction(), HEAT_COLOR);
        verticalGauge(g, x + 117, y + 34, 14, 14, menu.burnProgress(), FLAME_COLOR);
        if (menu.isDry()) {
            // nothing to make steam with while the tank is empty
            g.text(font, Component.translatable("gui.belvatix.boiler_dry"), x + 80, y + 17, 0xFFB00000, false);
        }
        // The dry warning sits at y + 17, one 9 px line above where this one starts, so both can
        // show without overlap.
        if (menu.noOxygen()) {
            // the no-oxygen warning, wrapped to 88 px and cut off after two lines
            int lineY = y + 26;
            for (var line : font.split(Component.translatable("message.belvatix.no_oxygen_to_burn"), 88)) {
                // Lines land at y + 26 and y + 35. The third would be at y + 44, so at most two
                // lines are drawn.
                if (lineY > y + 35) break;
                g.text(font, line, x + 80, lineY, 0xFFB00000, false);
                lineY += 9;
            }
        }
    }
}
