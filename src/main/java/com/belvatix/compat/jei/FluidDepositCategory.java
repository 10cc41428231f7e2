package com.belvatix.compat.jei;

import com.belvatix.compat.OreCharts;
import com.belvatix.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The fluid deposits, one page each: the fluid as an output slot, with the
 * chance and the rate range written beside it.
 */
public class FluidDepositCategory extends AbstractRecipeCategory<OreCharts.DepositPage> {

    public static final IRecipeType<OreCharts.DepositPage> TYPE =
            IRecipeType.create("belvatix", "fluid_deposit", OreCharts.DepositPage.class);

    /**
     * The layout is 176 by 58. Text boxes start at x 2 or 30 and end at 174.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 58;
    /**
     * The 0xFF alpha byte makes the text opaque.
     */
    private static final int TEXT = 0xFF404040;

    public FluidDepositCategory(IGuiHelper guiHelper) {
        super(TYPE,
                Component.translatable("jei.belvatix.fluid_deposit"),
                guiHelper.createDrawableItemLike(ModBlocks.OIL_DRILLING_RIG.get()),
                WIDTH, HEIGHT);
    }

    /*
     * The fluid sits on the left, on the row below the title, which moves down
     * when the title wraps.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, OreCharts.DepositPage page, IFocusGroup focuses) {
        // The slot sits at x 6, 4 pixels below the content top, which gives y 20 or 29. The amount
        // equals the renderer capacity of 1000, so the 16x16 gauge shows full.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 6, top(page) + 4)
                .setOutputSlotBackground()
                .add(page.fluid(), 1000L)
                .setFluidRenderer(1000L, false, 16, 16);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, OreCharts.DepositPage page, IFocusGroup focuses) {
        // The title box is 20 high, which leaves room for a wrapped second line.
        OreVeinCategory.text(builder, title(page), 2, 3, 172, 20, TEXT);
        int top = top(page);
        // The chance line starts at the content top, and the rate line starts 11 pixels lower.
        OreVeinCategory.text(builder,
                Component.translatable("jei.belvatix.deposit_chance", page.percent()),
                30, top, 144, 10, TEXT);
        OreVeinCategory.text(builder,
                Component.translatable("jei.belvatix.deposit_rate", page.minRate(), page.maxRate()),
                30, top + 11, 144, 20, TEXT);
    }

    /** The fluid's name and the place where the deposit is found. */
    private static Component title(OreCharts.DepositPage page) {
        // The place is looked up as a key suffix, such as deposit_place_ followed by page.place().
        return Component.translatable("jei.belvatix.deposit_title",
                page.fluid().getFluidType().getDescription(),
                Component.translatable("jei.belvatix.deposit_place_" + page.place()));
    }

    /** The content starts lower when the title is too wide for one line. */
    private static int top(OreCharts.DepositPage page) {
        // The 172 here (WIDTH - 4) matches the title box width. A wider title wraps, and the
        // content then starts at 25 instead of 16. Measuring uses the client font.
        return Minecraft.getInstance().font.width(title(page)) > WIDTH - 4 ? 25 : 16;
    }
}
