/*
 * Builds one JEI page per machine process kind, each with a recipe type made by type() from the
 * kind's recipe name, so stations registered elsewhere can name the same page. setRecipe places
 * the input, the main output and, when the recipe has one, a byproduct slot whose tooltip gives
 * its odds. createRecipeExtras adds an animated arrow and one line of process times. The two flags
 * given to the constructor decide whether that line holds the steam time, the electric tier times,
 * both or neither.
 */
package com.belvatix.compat.jei;

import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.MachineRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * JEI page for a one-item-in / one-item-out machine kind: input, output, an
 * optional chanced byproduct, and a process-time line for the steam machine
 * and each electric tier.
 */
public class MachineRecipeCategory extends AbstractRecipeCategory<MachineRecipe> {
    public static final int WIDTH = 150;
    public static final int HEIGHT = 46;

    private final ProcessKind kind;
    private final boolean hasSteamMachine;
    private final boolean hasElectricMachine;

    public MachineRecipeCategory(IGuiHelper guiHelper, ProcessKind kind, ItemLike icon,
                                 boolean hasSteamMachine, boolean hasElectricMachine) {
        // The title key and the recipe type both derive from kind.recipeName.
        super(type(kind), Component.translatable("jei.belvatix." + kind.recipeName),
                guiHelper.createDrawableItemLike(icon), WIDTH, HEIGHT);
        this.kind = kind;
        this.hasSteamMachine = hasSteamMachine;
        this.hasElectricMachine = hasElectricMachine;
    }

    /**
     * Builds the type from the namespace and kind.recipeName, so the constructor and the station
     * registrations in the machines plugin name the page the same way.
     */
    public static IRecipeType<MachineRecipe> type(ProcessKind kind) {
        return IRecipeType.create("belvatix", kind.recipeName, MachineRecipe.class);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
        var input = builder.addInputSlot(30, 6).setStandardSlotBackground();
        // Each item in the ingredient becomes a stack of the input count, so the one slot cycles
        // through the alternatives.
        int count = recipe.input().count();
        recipe.input().ingredient().items().forEach(item -> input.add(new ItemStack(item, count)));

        builder.addOutputSlot(100, 6).setOutputSlotBackground().add(recipe.result());

        // a chanced byproduct sits after the main output; the hover spells out
        // the recipe's odds, and the boost to them when there is one
        recipe.byproduct().ifPresent(byproduct -> {
            // The chance is a fraction, so 0.25 becomes 25 percent after rounding.
            int percent = Math.round(byproduct.chance() * 100);
            builder.addOutputSlot(120, 6).setOutputSlotBackground().add(byproduct.result())
                    .addRichTooltipCallback((view, tooltip) -> {
                        tooltip.add(Component.translatable("jei.belvatix.chance", percent)
                                .withStyle(ChatFormatting.GOLD));
                        if (byproduct.boost() > 0) {
                            // The boost is also shown as a percent with one decimal, so 0.015
                            // shows as 1.5; a zero or negative boost adds no line.
                            tooltip.add(Component.translatable("jei.belvatix.chance_boost",
                                            String.format(Locale.ROOT, "%.1f", byproduct.boost() * 100))
                                    .withStyle(ChatFormatting.GOLD));
                        }
                    });
        });
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
        // The arrow animates over half the recipe's duration, and never less than 1 tick.
        builder.addAnimatedRecipeArrowWidget(Math.max(1, recipe.duration() / 2)).setPosition(62, 6);
        // process time for the steam machine and each electric tier
        List<String> times = new ArrayList<>();
        if (hasSteamMachine) {
            times.add(Component.translatable("jei.belvatix.steam").getString()
                    + " " + seconds(recipe.duration()));
        }
        // Without an electric machine the loop runs over an empty list, so only the steam time, if
        // any, is shown.
        for (var stats : hasElectricMachine ? ElectricBalance.MACHINE_TIERS : List.<ElectricBalance.TierStats>of()) {
            // Each tier divides the base duration: 200 ticks with a divisor of 4 gives 50 ticks,
            // which seconds() shows as 2.5s; the floor of 1 tick keeps a short recipe from reading
            // 0s.
            int ticks = Math.max(1, recipe.duration() / stats.speedDivisor());
            times.add(stats.tier().label() + " " + seconds(ticks)
                    + " (" + stats.euPerTick() + " FU/t)");
        }
        // All entries share one text widget 20 pixels high under the slots, separated by two
        // spaces.
        builder.addText(Component.literal(String.join("  ", times)), WIDTH, 20)
                .setPosition(0, 30).setColor(0xFF404040);
    }

    private static String seconds(int ticks) {
        // Whole seconds print without a decimal part, so 40 ticks reads 2s and 30 ticks reads
        // 1.5s.
        double s = ticks / 20.0;
        return (s == Math.floor(s) ? String.valueOf((int) s) : String.valueOf(s)) + "s";
    }
}
