/*
 * Draws the isotope generator screen from menu values: an energy gauge, a gauge for the isotope
 * left and a line with the output per tick. init places a tooltip area over each gauge's
 * rectangle, so the coordinates in init and drawMachine must change together.
 */
package com.belvatix.client;

import com.belvatix.blockentity.IsotopeGeneratorBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.IsotopeGeneratorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Isotope generator view: the energy buffer, the internal decay-left bar, and the output line. */
public class IsotopeGeneratorScreen extends MachineScreen<IsotopeGeneratorMenu> {

    private static final int DECAY_COLOR = 0xff7ce04a; // a calm green

    public IsotopeGeneratorScreen(IsotopeGeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @Override
    protected VoltageTier tier() {
        return VoltageTier.MV;
    }

    @Override
    protected void init() {
        super.init();
        tooltipArea(20, 17, 12, 54, () -> Component.translatable("gui.belvatix.energy",
                this.menu.energy(), IsotopeGeneratorBlockEntity.capacity()));
        // decayLeft is the same fraction drawMachine gives the gauge as its fill, shown here as a
        // rounded percentage: 0.374 becomes 37.
        tooltipArea(64, 17, 8, 54, () -> Component.translatable("gui.belvatix.isotope_left",
                Math.round(this.menu.decayLeft() * 100f)));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        // The cast to float comes before the division, so 500 of 1000 gives 0.5; integer division
        // would give 0 and leave the gauge empty until full.
        verticalGauge(graphics, x + 20, y + 17, 12, 54,
                (float) this.menu.energy() / IsotopeGeneratorBlockEntity.capacity(), 0xfff2c21b);
        verticalGauge(graphics, x + 64, y + 17, 8, 54, this.menu.decayLeft(), DECAY_COLOR);
        // Sits to the right of both gauges, starting at x + 80.
        graphics.text(this.font, Component.translatable("gui.belvatix.isotope_output", this.menu.euPerTick()),
                x + 80, y + 60, textColor(), false);
    }
}
