/*
 * Lays out one page of the ore byproduct chart that OreCharts splits into ChainPage records. The
 * ore sits in a slot at the top right, and each processing step fills a row with its input, the
 * machine as a crafting station and up to six outputs. Outputs with a chance below one get a
 * tooltip with their odds. createRecipeExtras writes the title and adds the part number when an
 * ore spans several pages.
 */
package com.belvatix.compat.jei;

import com.belvatix.compat.OreCharts;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricKind;
import com.belvatix.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The ore byproduct chart: each ore as a page, its processing steps as rows,
 * each row with its input, machine and outputs, and the odds of chanced outputs
 * on hover.
 */
public class OreChainCategory extends AbstractRecipeCategory<OreCharts.ChainPage> {
    /**
     * Shared with the machines plugin, which pages the chart by ROWS and registers the pages under
     * this type.
     */
    public static final IRecipeType<OreCharts.ChainPage> TYPE =
            IRecipeType.create("belvatix", "ore_byproducts", OreCharts.ChainPage.class);
    /** Rows per page. */
    public static final int ROWS = 7;

    private static final int WIDTH = 176;
    /**
     * One slot height plus a pixel, so stacked rows don't touch.
     */
    private static final int ROW = 19;
    /**
     * Rows start 15 pixels down, leaving the top band for the title and the ore slot.
     */
    private static final int TOP = 15;

    public OreChainCategory(IGuiHelper guiHelper) {
        // The card height is TOP + ROWS * ROW = 15 + 7 * 19 = 148, so exactly ROWS rows fit.
        super(TYPE, Component.translatable("jei.belvatix.ore_byproducts"),
                guiHelper.createDrawableItemLike(ModBlocks.ELECTRIC_MACHINES
                        .get(VoltageTier.LV).get(ElectricKind.MACERATOR).get()),
                WIDTH, TOP + ROWS * ROW);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, OreCharts.ChainPage page, IFocusGroup focuses) {
        // The ore slot sits at x 158, to the right of the 156-pixel-wide title text.
        builder.addSlot(RecipeIngredientRole.INPUT, 158, 0)
                .setStandardSlotBackground().add(page.ore());
        // Steps past ROWS on a page are not drawn.
        for (int row = 0; row < Math.min(ROWS, page.steps().size()); row++) {
            var step = page.steps().get(row);
            int y = TOP + row * ROW;
            builder.addSlot(RecipeIngredientRole.INPUT, 1, y)
                    .setStandardSlotBackground().add(step.input());
            builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, 23, y).add(step.machine());
            // At most six outputs per row; starting at x 48 with a spacing of 19, the sixth slot
            // starts at 48 + 5 * 19 = 143.
            for (int i = 0; i < Math.min(6, step.outputs().size()); i++) {
                // chances is read at the same index as outputs, so it needs at least as many
                // entries as the outputs shown.
                float chance = step.chances().get(i);
                var slot = builder.addSlot(RecipeIngredientRole.OUTPUT, 48 + i * ROW, y)
                        .setOutputSlotBackground().add(step.outputs().get(i));
                // Outputs with a chance of 1 or more get no tooltip; otherwise the odds show as a
                // percent with one decimal, so 0.125 gives 125 / 10.0 = 12.5.
                if (chance < 1.0f) {
                    slot.addRichTooltipCallback((view, tooltip) ->
                            tooltip.add(Component.translatable("jei.belvatix.byproduct_chance",
                                            Math.round(chance * 1000) / 10.0)
                                    .withStyle(ChatFormatting.GOLD)));
                }
            }
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, OreCharts.ChainPage page, IFocusGroup focuses) {
        Component title = Component.translatable("jei.belvatix.ore_byproducts_of",
                page.material().displayName());
        // Ores that fit on one page keep the plain title; otherwise it is wrapped with the part
        // number and the part count.
        if (page.parts() > 1) {
            title = Component.translatable("jei.belvatix.ore_byproducts_part",
                    title, page.part(), page.parts());
        }
        builder.addText(title, WIDTH - 20, 10)
                .setPosition(0, 0).setColor(0xFF404040);
    }
}
