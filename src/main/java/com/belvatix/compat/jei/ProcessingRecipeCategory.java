/*
 * Lays out one advanced machine's recipe in JEI. The constructor caches the layout choices
 * ProcessingLayout makes for the machine kind. setRecipe places item inputs, catalysts, up to two
 * input fluids, and then item and fluid outputs, with outputs numbered as one sequence.
 * createRecipeExtras adds the arrow and a text line about power, time, heat and neutron energy.
 * Both methods read the same rowY and textY, so the arrow lines up with the fluids and outputs,
 * and the catalyst slots line up with the text.
 */
package com.belvatix.compat.jei;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.recipe.ProcessingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** JEI category for one advanced machine's recipes. */
public class ProcessingRecipeCategory extends AbstractRecipeCategory<ProcessingRecipe> {

    public static final int WIDTH = ProcessingLayout.WIDTH;
    public static final int HEIGHT = ProcessingLayout.HEIGHT;
    /** Height of a tall layout. */
    public static final int GRID_HEIGHT = ProcessingLayout.TALL_HEIGHT;

    private final AdvancedProcess kind;
    private final boolean grid;
    private final int rowY;
    private final int textY;

    public ProcessingRecipeCategory(IGuiHelper helper, AdvancedProcess kind, ItemLike icon) {
        // The height comes from the kind: a tall layout gets 66 pixels, any other 50.
        super(type(kind),
                Component.translatable("jei.belvatix." + kind.recipeName),
                helper.createDrawableItemLike(icon),
                WIDTH, ProcessingLayout.height(kind));
        this.kind = kind;
        // The kind is fixed for a category, so these layout values are worked out once rather than
        // for every recipe.
        this.grid = ProcessingLayout.grid(kind);
        this.rowY = ProcessingLayout.rowY(kind);
        this.textY = ProcessingLayout.textY(kind);
    }

    public static IRecipeType<ProcessingRecipe> type(AdvancedProcess kind) {
        // The uid is rebuilt from recipeName on each call, so every call for one kind yields the
        // same "belvatix:<recipeName>" type.
        return IRecipeType.create("belvatix", kind.recipeName, ProcessingRecipe.class);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ProcessingRecipe recipe, IFocusGroup focuses) {
        for (int i = 0; i < recipe.inputs().size(); i++) {
            SizedIngredient input = recipe.inputs().get(i);
            // A grid wraps inputs three to a row; for example, input 4 sits at x = 2 + 1*18 = 20,
            // y = 4 + 18 = 22. Otherwise all inputs share one row at y = 4.
            IRecipeSlotBuilder slot = grid
                    ? builder.addInputSlot(2 + (i % 3) * 18, 4 + (i / 3) * 18).setStandardSlotBackground()
                    : builder.addInputSlot(2 + i * 18, 4).setStandardSlotBackground();
            // Every item the ingredient accepts becomes one stack of the ingredient's count, so
            // the slot cycles through them.
            input.ingredient().items().forEach(item ->
                    slot.add(new net.minecraft.world.item.ItemStack(item, input.count())));
        }

        for (int i = 0; i < recipe.catalysts().size(); i++) {
            // Catalysts fill leftward from the right edge: catalyst 0 sits at x = 152 and catalyst
            // 1 at x = 134, both 4 pixels below textY.
            IRecipeSlotBuilder slot = builder.addInputSlot(WIDTH - 18 * (i + 1), textY + 4).setStandardSlotBackground();
            net.minecraft.world.item.crafting.Ingredient catalyst = recipe.catalysts().get(i);
            // Carry over the components a component-matched ingredient requires, so JEI
            // shows the configured stack.
            catalyst.items().forEach(item -> slot.add(catalystStack(catalyst, item)));
            // Catalysts are not used up.
            slot.addRichTooltipCallback((v, tip) ->
                    tip.add(Component.translatable("jei.belvatix.not_consumed").withStyle(ChatFormatting.AQUA)));
        }

        recipe.fluid().ifPresent(f -> builder.addInputSlot(grid ? 58 : 40, rowY).setStandardSlotBackground()
                .add(f.fluid(), f.amount())
                .setFluidRenderer(f.amount(), false, 16, 16));
        // The second fluid always sits at x = 58, which is why arrowX moves the arrow to 80
        // whenever a second fluid is present.
        recipe.secondFluid().ifPresent(f -> builder.addInputSlot(58, rowY).setStandardSlotBackground()
                .add(f.fluid(), f.amount())
                .setFluidRenderer(f.amount(), false, 16, 16));

        for (int i = 0; i < recipe.outputs().size(); i++) {
            ProcessingRecipe.ChanceOutput output = recipe.outputs().get(i);
            // Slots come from ProcessingLayout.output. With the arrow at 62, perRow = (170 - 90) /
            // 18 = 4, so output 5 goes to x = 90 + 1*18 = 108 on the second row.
            int[] at = ProcessingLayout.output(kind, recipe, i);
            IRecipeSlotBuilder slot = builder.addOutputSlot(at[0], at[1])
                    .setOutputSlotBackground().add(output.result());
            // Only outputs with a chance below 1 get a tooltip; a chance of 0.375 shows as
            // Math.round(37.5) = 38 percent.
            if (output.chance() < 1f) {
                int percent = Math.round(output.chance() * 100f);
                slot.addRichTooltipCallback((view, tip) -> {
                    tip.add(Component.translatable("jei.belvatix.chance", percent)
                            .withStyle(ChatFormatting.GOLD));
                    if (output.boost() > 0f) {
                        // The boost is formatted with Locale.ROOT so it always prints a dot as the
                        // decimal separator; a boost of 0.025 prints as "2.5".
                        tip.add(Component.translatable("jei.belvatix.chance_boost",
                                String.format(java.util.Locale.ROOT, "%.1f", output.boost() * 100f))
                                .withStyle(ChatFormatting.GOLD));
                    }
                });
            }
        }
        for (int i = 0; i < recipe.fluidOutputs().size(); i++) {
            ProcessingRecipe.FluidAmount fluid = recipe.fluidOutputs().get(i);
            // Fluid outputs continue the numbering after the item outputs, so with two item
            // outputs the first fluid takes position 2.
            int[] at = ProcessingLayout.output(kind, recipe, recipe.outputs().size() + i);
            builder.addOutputSlot(at[0], at[1])
                    .setOutputSlotBackground()
                    .add(fluid.fluid(), fluid.amount())
                    .setFluidRenderer(fluid.amount(), false, 16, 16);
        }
    }

    /**
     * A display stack for one item of a catalyst ingredient, carrying the components the
     * ingredient matches when it is a component-matching ingredient.
     */
    private static net.minecraft.world.item.ItemStack catalystStack(
            net.minecraft.world.item.crafting.Ingredient catalyst, net.minecraft.core.Holder<net.minecraft.world.item.Item> item) {
        var stack = new net.minecraft.world.item.ItemStack(item);
        // Only a DataComponentIngredient adds its components; any other ingredient shows the bare
        // item.
        if (catalyst.getCustomIngredient() instanceof net.neoforged.neoforge.common.crafting.DataComponentIngredient d) {
            stack.applyComponents(d.components());
        }
        return stack;
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, ProcessingRecipe recipe, IFocusGroup focuses) {
        // The arrow cycles in half the recipe's duration, at least 1 tick; a 200-tick recipe
        // animates over 100 ticks.
        builder.addAnimatedRecipeArrowWidget(Math.max(1, recipe.duration() / 2))
                .setPosition(ProcessingLayout.arrowX(kind, recipe), rowY);
        // The voltage tier the recipe's EU/t needs; below LV it names LV, or steam where the machine allows it.
        var tier = com.belvatix.machine.Overclock.recipeTier(recipe.euPerTick());
        // A recipe whose EU/t falls in ULV names LV instead, or steam as well when
        // MachineMultiblocks.steamRuns allows it for this kind.
        var who = tier != com.belvatix.energy.VoltageTier.ULV
                ? net.minecraft.network.chat.Component.literal(tier.label())
                : net.minecraft.network.chat.Component.translatable(
                        com.belvatix.registry.MachineMultiblocks.steamRuns(kind)
                                ? "jei.belvatix.info_steam_or_lv" : "jei.belvatix.info_lv");
        // A recipe with zero EU/t gets the text without power. Duration is given in ticks and
        // divided by 20 to show seconds, so 200 ticks reads as 10.0.
        MutableComponent info = recipe.euPerTick() == 0
                ? net.minecraft.network.chat.Component.translatable("jei.belvatix.info_no_power",
                        recipe.duration() / 20.0)
                : net.minecraft.network.chat.Component.translatable("jei.belvatix.info_power",
                        recipe.euPerTick(), who, recipe.duration() / 20.0);
        if (recipe.heat() > 0) {
            // One heat value is shown three ways: as a casing tier for the two assembling kinds,
            // as compute for researching, and as heat otherwise.
            boolean casing = recipe.kind() == com.belvatix.machine.AdvancedProcess.PRECISE_ASSEMBLING
                    || recipe.kind() == com.belvatix.machine.AdvancedProcess.COMPONENT_ASSEMBLING;
            boolean compute = recipe.kind() == com.belvatix.machine.AdvancedProcess.RESEARCHING;
            info.append(net.minecraft.network.chat.Component.translatable(
                    casing ? "jei.belvatix.info_casing"
                            : compute ? "jei.belvatix.info_compute"
                            : "jei.belvatix.info_heat",
                    recipe.heat()));
        }
        // The neutron energy window the activation recipe accepts.
        if (recipe instanceof com.belvatix.refining.NeutronActivationRecipe pile) {
            info.append(net.minecraft.network.chat.Component.translatable(
                    "jei.belvatix.info_neutron_window", pile.minEnergy(), pile.maxEnergy()));
        }
        builder.addText(info, WIDTH, 12)
                .setPosition(0, textY)
                .setColor(0xFF404040);
        // This uses the same chance-below-1 test as the output tooltips, so the hint appears only
        // when at least one output has a tooltip.
        boolean hasChance = recipe.outputs().stream().anyMatch(output -> output.chance() < 1f);
        if (hasChance) {
            builder.addText(Component.translatable("jei.belvatix.chance_hint"), WIDTH, 12)
                    .setPosition(0, textY + 11)
                    .setColor(0xFF805F40);
        }
    }

}
