/*
 * Draws an electric machine's page through the MachineScreen hooks: init registers hover tooltips
 * for the energy gauge, progress arrow and tier label, and drawMachine paints those same areas
 * each frame from the menu's current values. The tooltip rectangles in init use the same offsets
 * from the panel origin as the drawing in drawMachine, so moving one means moving the other.
 * tier() and recipeArrow() give the base class the machine's voltage tier and the recipe type
 * behind the progress arrow.
 */
package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ProcessKind;
import com.belvatix.menu.ElectricMachineMenu;
import com.belvatix.recipe.ModRecipes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

/** Energy gauge, progress arrow and voltage tier readout for an electric machine. */
public class ElectricMachineScreen extends MachineScreen<ElectricMachineMenu> {

    static final int ENERGY_COLOR = 0xFFF2C21B;
    /** Tier label colours, indexed by tier ordinal. */
    static final int[] TIER_COLORS = {
            -11513776, -14730640, -5219824, -6285288, -10477408,
            -15699840, -5234577, -15555408, -13722066,
            -4259585, -16733441, -43691, -22016, -1
    };

    public ElectricMachineScreen(final ElectricMachineMenu menu, final Inventory playerInventory,
            final Component title) {
        super(menu, playerInventory, title, STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        tooltipArea(20, 17, 12, 54, () -> Component.translatable("gui.belvatix.energy",
                this.menu.energy(), this.menu.capacity()));
        tooltipArea(78, 35, 24, 16, () -> Component.translatable("gui.belvatix.eu_use",
                this.menu.stats().euPerTick()));
        tooltipArea(150, 20, 20, 12, () -> Component.translatable("gui.belvatix.max_input",
                this.menu.stats().tier().voltage));
    }

    @Override
    protected void drawMachine(final GuiGraphicsExtractor graphics, final int x, final int y) {
        // The float cast keeps the fill fraction from truncating to zero, so 500 of 2000 stored
        // gives 0.25.
        verticalGauge(graphics, x + 20, y + 17, 12, 54,
                (float) this.menu.energy() / this.menu.capacity(), ENERGY_COLOR);
        progressArrow(graphics, x + 78, y + 35, this.menu.progress());
        graphics.text(this.font, Component.literal(this.menu.stats().tier().label()),
                x + 152, y + 22, TIER_COLORS[this.menu.stats().tier().ordinal()], false);
    }

    @Override
    protected VoltageTier tier() {
        return this.menu.stats().tier();
    }

    @Override
    protected RecipeArrow recipeArrow() {
        // A menu with no process falls back to smelting for the arrow.
        final ProcessKind process = this.menu.process();
        return new RecipeArrow(78, 35, process != null ? ModRecipes.type(process) : RecipeType.SMELTING);
    }
}
