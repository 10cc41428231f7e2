/*
 * Shows a combustion generator's state on the steel-themed machine screen. init places hover areas
 * on the same rectangles that drawMachine fills, so each tooltip sits over its gauge. drawMachine
 * draws the energy, flame and fuel-tank gauges, then prints the tier's output and burn rate, plus
 * a red warning when the menu reports no oxygen.
 */
package com.belvatix.client;

import com.belvatix.blockentity.CombustionGeneratorBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.CombustionGeneratorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CombustionGeneratorScreen extends MachineScreen<CombustionGeneratorMenu> {
    private static final int FLAME_COLOR = 0xFFFF9A1C;

    public CombustionGeneratorScreen(CombustionGeneratorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        // Covers the 12x54 energy gauge drawn at x+20, y+17, and reads the menu's energy and
        // capacity each time it is shown.
        tooltipArea(20, 17, 12, 54, () ->
            Component.translatable("gui.belvatix.energy", menu.energy(), menu.capacity()));
        tooltipArea(45, 34, 14, 14, () -> Component.translatable("gui.belvatix.burning"));
        // The fluid area and the tooltip both cover the tank gauge, and the tooltip's 8000 is the
        // capacity that gauge divides by.
        fluidArea(8, 17, 10, 54, menu::tankFluid);
        tooltipArea(8, 17, 10, 54, () -> Component.translatable("gui.belvatix.fluid",
            FluidColors.name(menu.tankFluid()), menu.tankAmount(), 8000));
    }

    /**
     * Each gauge fill is a fraction: a tank holding 2000 fills 2000/8000 = 0.25, and the float
     * casts keep integer division from rounding that down to 0.
     */
    @Override
    protected void drawMachine(GuiGraphicsExtractor g, int x, int y) {
        // Energy buffer — warm amber filling up.
        verticalGauge(g, x + 20, y + 17, 12, 54, (float) menu.energy() / menu.capacity(), 0xFFF2C21B);
        // Active flame — burn progress.
        verticalGauge(g, x + 45, y + 34, 14, 14, menu.burnProgress(), FLAME_COLOR);
        // Fuel-fluid tank beside the flame gauge (fills bottom-up with the actual fuel colour).
        verticalGauge(g, x + 8, y + 17, 10, 54, (float) menu.tankAmount() / 8000, FluidColors.of(menu.tankFluid()));

        int text = textColor();
        int voltage = menu.tier().voltage;
        g.text(font, Component.translatable("gui.belvatix.generator_output", voltage, menu.tier().label()), x + 68, y + 24, text, false);
        g.text(font, Component.translatable("gui.belvatix.generator_burn", CombustionGeneratorBlockEntity.burnRate(menu.tier()), 8), x + 68, y + 38, text, false);
        // Shown when there is no oxygen to burn the fuel.
        if (menu.noOxygen()) g.text(font, Component.translatable("message.belvatix.no_oxygen_to_burn"), x + 68, y + 52, 0xFFE04040, false);
    }

    @Override protected VoltageTier tier() { return menu.tier(); }
}
