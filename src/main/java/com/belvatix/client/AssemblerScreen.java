package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.AssemblerMenu;
import com.belvatix.recipe.ModRecipes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The assembler gui: an energy gauge, the input fluid tank, a recipe arrow in the steel
 * theme, and the voltage tier.
 */
public class AssemblerScreen extends MachineScreen<AssemblerMenu> {
    public AssemblerScreen(AssemblerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, MachineScreen.STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        // tooltips over the gauges, the arrow and the tier label
        tooltipArea(8, 17, 10, 54, () -> Component.translatable("gui.belvatix.energy", menu.energy(), menu.capacity()));
        // Shares its rectangle with the tank tooltip below and with the tank gauge at x + 20, y +
        // 17.
        fluidArea(20, 17, 10, 54, menu::inputFluid);
        // 16000 is the tank size shown here and must match the 16000.0F divisor of the tank gauge.
        tooltipArea(20, 17, 10, 54, () -> Component.translatable("gui.belvatix.fluid",
            FluidColors.name(menu.inputFluid()), menu.fluid(), 16000));
        // Covers the recipe arrow drawn at x + 94, y + 34. The readout switches to the idle text
        // when the use is zero or below.
        tooltipArea(92, 34, 24, 16, () -> menu.euPerTick() > 0
            ? Component.translatable("gui.belvatix.eu_use", menu.euPerTick())
            : Component.translatable("gui.belvatix.idle"));
        tooltipArea(150, 20, 20, 12, () -> Component.translatable("gui.belvatix.max_input", menu.tier().voltage));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, int x, int y) {
        // the energy gauge, a thin bar on the left
        verticalGauge(g, x + 8, y + 17, 10, 54, (float) menu.energy() / menu.capacity(), 0xFFF2C21B);

        // the input fluid tank, tinted by its fluid
        verticalGauge(g, x + 20, y + 17, 10, 54, menu.fluid() / 16000.0F, FluidColors.of(menu.inputFluid()));

        // the recipe arrow
        progressArrow(g, x + 94, y + 34, menu.progress());

        // the voltage tier label
        g.text(font, Component.literal(menu.tier().label()), x + 152, y + 22,
            ElectricMachineScreen.TIER_COLORS[menu.tier().ordinal()], false);
    }

    @Override
    protected VoltageTier tier() {
        return menu.tier();
    }

    @Override
    protected RecipeArrow recipeArrow() {
        // Placed at the same 94, 34 as the drawn arrow.
        return new RecipeArrow(94, 34, ModRecipes.processingType(menu.process()));
    }
}
