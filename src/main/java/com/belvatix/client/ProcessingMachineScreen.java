/*
 * Lays out a tiered processing machine screen from the menu's synced values, pairing each gauge
 * drawn in drawMachine with a tooltip or fluid region over the same rectangle, registered once in
 * init. Which columns appear depends on the current process flags: one fluid input, two fluids, or
 * fluid outputs. The status line comes from status, is clipped to statusWidth and is drawn as its
 * first wrapped line only; the tooltip over that line shows the whole text when it does not fit.
 * recipeArrow picks the recipe types the arrow links to from the processes the menu runs.
 */
package com.belvatix.client;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.maintenance.Maintenance;
import com.belvatix.menu.ProcessingMachineMenu;
import com.belvatix.recipe.ModRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

import org.jspecify.annotations.Nullable;

/**
 * Layout for the tiered processing machines: energy and input fluid gauges on
 * the left, output tanks on the right, and the status line under the arrow.
 */
public class ProcessingMachineScreen extends MachineScreen<ProcessingMachineMenu> {
    /** Left edge of the first output tank. */
    private static final int OUTPUT_TANK_X = 148;
    /**
     * Top and height are shared by the regions in init and the gauges in drawMachine, so both stay
     * aligned.
     */
    private static final int OUTPUT_TANK_Y = 36;
    private static final int OUTPUT_TANK_HEIGHT = 35;

    public ProcessingMachineScreen(ProcessingMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @Override
    protected void init() {
        super.init();
        tooltipArea(8, 17, 10, 54, () -> Component.translatable("gui.belvatix.energy",
                menu.energy(), menu.capacity()));
        // With no fluid input the lambda returns an empty component, so this half of the column
        // has no tooltip text.
        tooltipArea(20, 17, 5, 54, () -> menu.process().fluidInput
                ? Component.translatable("gui.belvatix.fluid", FluidColors.name(menu.inputFluid()),
                menu.fluid(), 16000)
                : Component.empty());
        // The right-hand gauge shows the second fluid, else the input fluid.
        tooltipArea(25, 17, 5, 54, () -> menu.process().twoFluids()
                ? Component.translatable("gui.belvatix.fluid", FluidColors.name(menu.secondFluid()),
                menu.secondAmount(), 16000)
                : menu.process().fluidInput
                ? Component.translatable("gui.belvatix.fluid", FluidColors.name(menu.inputFluid()),
                menu.fluid(), 16000)
                : Component.empty());
        // The fluid regions follow the same rules as the tooltips above, with null standing for no
        // fluid in that column.
        fluidArea(20, 17, 5, 54, () -> menu.process().fluidInput ? menu.inputFluid() : null);
        fluidArea(25, 17, 5, 54, () -> menu.process().twoFluids()
                ? menu.secondFluid()
                : menu.process().fluidInput ? menu.inputFluid() : null);
        // Two output tanks 12 pixels apart, at x 148 and 160, each 10 wide.
        for (int tank = 0; tank < 2; tank++) {
            // Copied into a local so each lambda keeps its own tank index rather than the changing
            // loop variable.
            int index = tank;
            fluidArea(OUTPUT_TANK_X + tank * 12, OUTPUT_TANK_Y, 10, OUTPUT_TANK_HEIGHT, () ->
                    menu.process().fluidOutputs ? menu.outputFluid(index) : null);
            tooltipArea(OUTPUT_TANK_X + tank * 12, OUTPUT_TANK_Y, 10, OUTPUT_TANK_HEIGHT,
                    () -> menu.process().fluidOutputs
                            ? Component.translatable("gui.belvatix.fluid",
                            FluidColors.name(menu.outputFluid(index)),
                            menu.outputAmount(index), 16000) : Component.empty());
        }
        tooltipArea(62, 35, 24, 16, () -> menu.euPerTick() > 0
                ? Component.translatable("gui.belvatix.eu_use", menu.euPerTick())
                : Component.translatable("gui.belvatix.idle"));
        tooltipArea(150, 20, 20, 12, () -> Component.translatable(
                "gui.belvatix.max_input", menu.tier().voltage));
        // drawMachine shows only the first wrapped line of the status, so an overflowing status is
        // shown whole here; otherwise the area shows the coil bonus when either coil value is
        // positive.
        tooltipArea(62, 60, 84, 9, () -> {
            Component status = status();
            if (status != null && this.font.width(status) > statusWidth()) return status;
            return menu.coilBonusPercent() > 0 || menu.coilPerfectOverclocks() > 0
                    ? Component.translatable("hud.belvatix.coil_bonus",
                    menu.coilBonusPercent(), menu.coilPerfectOverclocks())
                    : Component.empty();
        });
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        verticalGauge(graphics, x + 8, y + 17, 10, 54,
                (float) menu.energy() / menu.capacity(), 0xFFF2C21B);
        // With two fluids the input gets the left half of the gauge column and
        // the second fluid the right half.
        if (menu.process().twoFluids()) {
            // The left half sits at x 20 and the right half at x 26, each 4 wide, inside the
            // 10-pixel column that the single-fluid case fills.
            verticalGauge(graphics, x + 20, y + 17, 4, 54,
                    menu.fluid() / 16000.0F, FluidColors.of(menu.inputFluid()));
            verticalGauge(graphics, x + 26, y + 17, 4, 54,
                    menu.secondAmount() / 16000.0F,
                    FluidColors.of(menu.secondFluid()));
        } else if (menu.process().fluidInput) {
            verticalGauge(graphics, x + 20, y + 17, 10, 54,
                    menu.fluid() / 16000.0F, FluidColors.of(menu.inputFluid()));
        }
        if (menu.process().fluidOutputs) {
            for (int tank = 0; tank < 2; tank++) {
                verticalGauge(graphics, x + OUTPUT_TANK_X + tank * 12, y + OUTPUT_TANK_Y, 10, OUTPUT_TANK_HEIGHT,
                        menu.outputAmount(tank) / 16000.0F,
                        FluidColors.of(menu.outputFluid(tank)));
            }
        }
        progressArrow(graphics, x + 62, y + 35, menu.progress());
        // The label colour is looked up by the tier's ordinal in the electric machine screen's
        // colour table.
        graphics.text(this.font, Component.literal(menu.tier().label()),
                x + 152, y + 22, ElectricMachineScreen.TIER_COLORS[menu.tier().ordinal()], false);
        Component status = status();
        if (status != null) {
            // The split uses the same width as the overflow test in the tooltip, so the two agree
            // on when text is cut.
            List<FormattedCharSequence> lines =
                    this.font.split(status, statusWidth());
            if (!lines.isEmpty()) {
                graphics.text(this.font, lines.get(0), x + 62, y + 60,
                        menu.status() == 1 ? 0xFF1C6B1C : 0xFFB00000, false);
            }
        }
    }

    /**
     * Code 1 means formed, adding the heat when it is positive, and 0 means incomplete; any other
     * code goes to Maintenance.describe and yields null when that result is not a Component, so
     * neither the status line nor its tooltip appears.
     */
    private @Nullable Component status() {
        if (menu.status() == 1) {
            return menu.heat() > 0 ? Component.translatable("gui.belvatix.ebf_formed", menu.heat())
                    : Component.translatable("gui.belvatix.formed");
        }
        if (menu.status() == 0) return Component.translatable("gui.belvatix.ebf_incomplete");
        return Maintenance.describe(menu.status()) instanceof Component text ? text : null;
    }

    /** The status line's width before the output tank column begins. */
    private int statusWidth() {
        // With output tanks the line ends at 146, so 146 - 62 = 84, matching the 84-wide tooltip
        // area; without them it runs to 6 pixels from the image's right edge.
        int tankLeft = menu.process().fluidOutputs ? 146 : imageWidth - 6;
        return tankLeft - 62;
    }

    @Override
    protected VoltageTier tier() {
        return menu.tier();
    }

    @Override
    protected @Nullable RecipeArrow recipeArrow() {
        // A machine running its own process with no simple conversion links to
        // that recipe type; otherwise list every type it can run.
        AdvancedProcess process = menu.process();
        if (menu.runs(process) && menu.simple() == null) {
            return new RecipeArrow(62, 35, ModRecipes.processingType(process));
        }
        List<RecipeType<?>> types = new ArrayList<>();
        // Otherwise every process the menu runs adds its recipe type, in enum order, followed by
        // the simple conversion's type when there is one.
        for (AdvancedProcess candidate : AdvancedProcess.values()) {
            if (menu.runs(candidate)) types.add(ModRecipes.processingType(candidate));
        }
        if (menu.simple() != null) types.add(ModRecipes.type(menu.simple()));
        // With no types at all the arrow gets no link.
        return types.isEmpty() ? null : new RecipeArrow(62, 35, List.copyOf(types));
    }
}
