/*
 * Shows a steam machine menu: init adds hover tooltips and a steam fluid overlay on the gauge,
 * plus a tooltip on the progress arrow. drawMachine fills the gauge by the steam-to-capacity ratio
 * and draws the menu's progress, and recipeArrow maps the menu's current process to the recipe
 * type the arrow links to.
 */
package com.belvatix.client;

import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ProcessKind;
import com.belvatix.menu.SteamMachineMenu;
import com.belvatix.recipe.ModRecipes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeType;

public class SteamMachineScreen extends MachineScreen<SteamMachineMenu> {

    public SteamMachineScreen(SteamMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        // Areas are given relative to the panel, and this 12×54 rectangle matches the gauge drawn
        // at left + 20, top + 17.
        tooltipArea(20, 17, 12, 54, () -> Component.translatable("gui.belvatix.steam",
                menu.steam(), menu.steamCapacity()));
        fluidArea(20, 17, 12, 54, () -> ModFluids.STEAM.get());
        tooltipArea(78, 35, 24, 16, () ->
                Component.translatable("gui.belvatix.steam_use", 8));
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int left, int top) {
        // The float cast comes before the division, so 4000 of 16000 steam gives 0.25 rather than
        // integer zero.
        verticalGauge(graphics, left + 20, top + 17, 12, 54,
                (float) menu.steam() / menu.steamCapacity(), 0xFFE6E6E6);
        progressArrow(graphics, left + 78, top + 35, menu.progress());
    }

    /** Recipe arrow for the current process; smelting when there is none. */
    @Override
    protected RecipeArrow recipeArrow() {
        ProcessKind kind = menu.process();
        return new RecipeArrow(78, 35,
                kind != null ? ModRecipes.type(kind) : RecipeType.SMELTING);
    }
}
