package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.FluidGeneratorMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/** A fluid generator's page: a fuel tank, an energy buffer, the output and generation rate, and the
 *  accepted fuels. */
public class FluidGeneratorScreen extends MachineScreen<FluidGeneratorMenu> {

    public FluidGeneratorScreen(final FluidGeneratorMenu menu, final Inventory playerInventory,
            final Component title) {
        super(menu, playerInventory, title, STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        // Same area as the tank gauge below.
        fluidArea(8, 17, 12, 54, this.menu::tankFluid);
        tooltipArea(8, 17, 12, 54, () -> Component.translatable("gui.belvatix.fluid",
                FluidColors.name(this.menu.tankFluid()), this.menu.tankAmount(), 16000));
        tooltipArea(26, 17, 12, 54, () -> Component.translatable("gui.belvatix.energy",
                this.menu.energy(), this.menu.capacity()));
        // The full fuel list as a tooltip, only when it had to be trimmed to two lines.
        tooltipArea(48, 52, FUELS_WIDTH, 18, () -> this.font.split(fuels(), FUELS_WIDTH).size() > 2
                ? fuels() : Component.empty());
    }

    @Override
    protected void drawMachine(final GuiGraphicsExtractor graphics, final int x, final int y) {
        // 16000.0F keeps the division in floating point, so 8000 mB fills half the gauge.
        verticalGauge(graphics, x + 8, y + 17, 12, 54, this.menu.tankAmount() / 16000.0F,
                FluidColors.of(this.menu.tankFluid()));
        verticalGauge(graphics, x + 26, y + 17, 12, 54,
                (float) this.menu.energy() / this.menu.capacity(), ElectricMachineScreen.ENERGY_COLOR);

        final int text = textColor();
        graphics.text(this.font, Component.translatable("gui.belvatix.generator_output",
                this.menu.tier().voltage, this.menu.tier().label()), x + 48, y + 24, text, false);
        graphics.text(this.font, this.menu.noOxygen()
                        ? Component.translatable("message.belvatix.no_oxygen_to_burn")
                        : Component.translatable("gui.belvatix.generating", this.menu.generating()),
                x + 48, y + 38, this.menu.noOxygen() ? 0xFFE04040 : text, false);

        final List<FormattedCharSequence> lines = this.font.split(fuels(), FUELS_WIDTH);
        if (!lines.isEmpty()) {
            graphics.text(this.font, lines.get(0), x + 48, y + 52, text, false);
        }
        // Exactly two lines are drawn as they are; a third or later line is never drawn.
        if (lines.size() == 2) {
            graphics.text(this.font, lines.get(1), x + 48, y + 62, text, false);
        } else if (lines.size() > 2) {
            // More than two lines: trim the second and mark it as cut off.
            final String second = this.font.splitIgnoringLanguage(fuels(), FUELS_WIDTH).get(1).getString();
            graphics.text(this.font, this.font.plainSubstrByWidth(second,
                    FUELS_WIDTH - this.font.width("\u2026")) + "\u2026", x + 48, y + 62, text, false);
        }
    }

    /** The translated list of fuels this generator kind burns. */
    private Component fuels() {
        // Locale.ROOT keeps the key the same whatever the system locale, which would otherwise
        // change how letters such as 'I' are lowercased.
        return Component.translatable("gui.belvatix." + this.menu.kind().name().toLowerCase(Locale.ROOT) + "_fuels");
    }

    /** Width of the fuel list text column. */
    private static final int FUELS_WIDTH = 118;

    @Override
    protected VoltageTier tier() {
        return this.menu.tier();
    }
}
